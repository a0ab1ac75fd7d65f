/*
 * Mutates the keys of an Android Keyboard in place. setLetterCase flips letter labels and codes
 * and swaps the shift key between its two states. shuffleKeys randomly permutes labels and primary
 * codes among the keys of one class. Keys keep their positions; only label and codes[0] move
 * between them, and the shown callers re-set the Keyboard on the view afterwards. Key classes come
 * from the sets in KeyboardKeySets, matched on the label or on the primary code as a string.
 */
package com.torverex.keyboard;

import android.inputmethodservice.Keyboard;

import com.torverex.base.util.ApplicationHolder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class KeyboardHelper {

    private interface KeyPredicate {
        boolean accept(Keyboard.Key key);
    }

    /**
     * Pairs the i-th key with the i-th shuffled entry. Both lists are filled in the same order by
     * one collectMatchingKeys call, so their lengths match. Only codes[0] is replaced; any further
     * codes stay as they were.
     */
    private static void applyKeyLabelsAndCodes(List<KeyInfo> target, List<Keyboard.Key> keys) {
        int keyCount = keys.size();
        for(int i = 0; i < keyCount; i++) {
            keys.get(i).label = target.get(i).getLabel();
            keys.get(i).codes[0] = target.get(i).getCode();
        }
    }

    private static void collectMatchingKeys(List<Keyboard.Key>keys, List<Keyboard.Key> target, LinkedList<KeyInfo> keyCodeLabelList, KeyPredicate predicate) {
        int keyCount = keys.size();

        for (int i = 0; i < keyCount; i++) {
            Keyboard.Key key = keys.get(i);
            // Keys with a null label are never matched. A matching key and its code/label pair are
            // appended together, so the indexes of the two lists line up.
            if (key.label != null && predicate.accept(key)) {
                target.add(keys.get(i));
                keyCodeLabelList.add(new KeyInfo(keys.get(i).codes[0], keys.get(i).label.toString()));
            }
        }
    }

    private static boolean isCapitalizableLabel(String label) {
        // The label is lowercased before the lookup, so both cases of a letter count.
        return KeyboardKeySets.letters.contains(label.toLowerCase());
    }

    private static boolean isSpecialLabel(String label) {
        return KeyboardKeySets.specialLabels.contains(label);
    }

    private static boolean isShuffleableKey(Keyboard.Key key) {
        // A key qualifies only when neither its label nor its primary code is in the special sets.
        return !isSpecialLabel(key.label.toString()) && !isSpecialCode(String.valueOf(key.codes[0]));
    }

    private static boolean isSpecialCode(String code) {
        return KeyboardKeySets.specialCodes.contains(code);
    }


    // Keyboard keys Changers

    public static void setLetterCase(Keyboard keyboard, boolean toUppercase) {
        List<Keyboard.Key> allKeys = keyboard.getKeys();

        // Keys that are not letters, including those with no label, go to toggleShiftIcon, which
        // acts only on the two shift codes.
        for(Keyboard.Key key : allKeys) {
            if (key.label != null && isCapitalizableLabel(key.label.toString())) {
                changeKeyCase(key, toUppercase);
            } else {
                toggleShiftIcon(key, toUppercase);
            }
        }
    }

    public static void shuffleKeys(Keyboard keyboard, final int mode){
        List<Keyboard.Key> keys = keyboard.getKeys();

        List<Keyboard.Key> targetKeys = new ArrayList<Keyboard.Key>();
        LinkedList<KeyInfo> keyCodeLabelList = new LinkedList<KeyInfo>();

        collectMatchingKeys(keys, targetKeys, keyCodeLabelList, new KeyPredicate() {
            @Override
            public boolean accept(Keyboard.Key key) {
                // Any mode other than 0, 1 or 2 matches no key, which leaves the keyboard
                // unchanged.
                switch (mode) {
                    case 0: // keys with special labels
                        return isSpecialLabel(key.label.toString());
                    case 1: // letter keys
                        return isCapitalizableLabel(key.label.toString());
                    case 2: // all other keys
                        return isShuffleableKey(key);
                    default:
                        return false;
                }
            }
        });

        applyKeyLabelsAndCodes(shuffleList(keyCodeLabelList), targetKeys);
    }

    /**
     * Draws without replacement: each step picks a random index among the entries still left and
     * removes that entry, which yields a uniform permutation. Example with 3 entries: the indexes
     * come from nextInt(3), then nextInt(2), then nextInt(1). SecureRandom supplies the indexes.
     * The list passed in is emptied.
     */
    private static List<KeyInfo> shuffleList(LinkedList<KeyInfo> list) {

        int elemCount = list.size();
        List<KeyInfo> shuffledList = new ArrayList<KeyInfo>();

        Random rand = new SecureRandom();

        for (int i = 0; i < elemCount; i++) {
            int randIndex = rand.nextInt(elemCount - i);
            shuffledList.add(new KeyInfo(list.get(randIndex).getCode(), list.get(randIndex).getLabel()));
            list.remove(randIndex);
        }

        return shuffledList;
    }

    private static void changeKeyCase(Keyboard.Key key, boolean toUppercase) {
        key.label = toUppercase
                ? key.label.toString().toLowerCase()
                : key.label.toString().toUpperCase();

        // 32 is the distance between the ASCII upper- and lowercase codes of a letter, so the
        // primary code changes together with the label.
        key.codes[0] = toUppercase
                ? key.codes[0] + 32
                : key.codes[0] - 32;
    }

    private static void toggleShiftIcon(Keyboard.Key key, boolean toUppercase) {
        // -7 and -6 are the two shift codes handled in SafeKeyboardEditText's onKey. The code and
        // the icon swap together, so the next press of the key reaches the other branch.
        if (toUppercase && key.codes[0] == -7) {
            key.codes[0] = -6;
            key.icon = ApplicationHolder.getApplication().getResources().getDrawable(KeyboardDrawableIds.shiftLockedIcon);
        } else if (!toUppercase && key.codes[0] == -6) {
            key.codes[0] = -7;
            key.icon = ApplicationHolder.getApplication().getResources().getDrawable(KeyboardDrawableIds.shiftIcon);
        }
    }
}
