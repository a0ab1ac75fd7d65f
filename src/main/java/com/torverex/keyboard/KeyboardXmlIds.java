/*
 * Exposes the three XML key definitions from which SafeKeyboardEditText builds its Keyboard
 * objects.
 */
package com.torverex.keyboard;

public final class KeyboardXmlIds {

    public final static int letterKeyboardXml = R.xml.keyboard_letters;
    public final static int numericKeyboardXml = R.xml.keyboard_numbers;
    public final static int symbolKeyboardXml = R.xml.keyboard_symbols;

}
