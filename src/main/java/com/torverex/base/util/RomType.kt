package com.torverex.base.util

/**
 * ROM families that RomDetector can report; UNKNOWN means nothing matched or detection failed.
 */
enum class RomType {
    MIUI, EMUI, OPPO, VIVO, FLYME, SMARTISAN, H2OS, UNKNOWN
}
