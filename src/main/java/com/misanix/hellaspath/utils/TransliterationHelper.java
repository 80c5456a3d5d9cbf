/*
 * Converts text to lowercase Latin letters by replacing each Greek letter, with or without tonos,
 * with a fixed Latin letter or pair.
 */
package com.misanix.hellaspath.utils;

public class TransliterationHelper {

    /**
     * Converts a Greek string to Latin script.
     *
     * @param input the Greek string
     * @return the transliterated Latin string
     */
    public static String convertGreekToLatin(String input) {
        if (input == null) {
            return null;
        }

        // Lowercasing first means only lowercase Greek needs mapping; a capital sigma may become σ
        // or ς, and both map to s.
        String text = input.toLowerCase();

        text = text.replace("α", "a").replace("ά", "a");
        text = text.replace("β", "b");
        text = text.replace("γ", "g");
        text = text.replace("δ", "d");
        text = text.replace("ε", "e").replace("έ", "e");
        text = text.replace("ζ", "z");
        text = text.replace("η", "i").replace("ή", "i");
        text = text.replace("θ", "th");
        text = text.replace("ι", "i").replace("ί", "i");
        text = text.replace("κ", "k");
        text = text.replace("λ", "l");
        text = text.replace("μ", "m");
        text = text.replace("ν", "n");
        text = text.replace("ξ", "x");
        text = text.replace("ο", "o").replace("ό", "o");
        text = text.replace("π", "p");
        text = text.replace("ρ", "r");
        text = text.replace("σ", "s").replace("ς", "s");
        text = text.replace("τ", "t");
        text = text.replace("υ", "y").replace("ύ", "y");
        text = text.replace("φ", "f");
        // Letters map to one or two Latin letters, so "θάλασσα" becomes "thalassa"; characters not
        // listed, such as vowels with diaeresis, stay as they are.
        text = text.replace("χ", "ch");
        text = text.replace("ψ", "ps");
        text = text.replace("ω", "o").replace("ώ", "o");

        return text;
    }
}
