package com.torverex.keyboard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Key groups read by KeyboardHelper: letters change case and shuffle among themselves, digits
 * (specialLabels) shuffle among themselves, and keys with specialCodes (the function keys of
 * KeyboardActionHandler and space) never move.
 */
public final class KeyboardKeySets {

    public static final Set<String> letters = new HashSet<>(Arrays.asList(
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"));

    public static final Set<String> specialLabels = new HashSet<>(Arrays.asList(
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));

    public static final Set<String> specialCodes = new HashSet<>(Arrays.asList(
            "-1", "-2", "-3", "-4", "-5", "-6", "-7", "32"));

}
