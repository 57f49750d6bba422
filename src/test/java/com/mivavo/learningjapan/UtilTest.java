/*
 * Pins down how Util picks the word or sentence around a tapped character index, with no Android
 * setup needed.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;

import com.mivavo.learningjapan.common.Util;

import org.junit.Test;

public class UtilTest {

    @Test
    public void aWordIsCutAtSeparatorsAndDigits() {
        // In "ab cd" an index on the space gives an empty word, and index 10, past the end, still
        // gives the last word cd; in "ab1cd" the digit splits the words.
        assertEquals("cd", Util.getWordSingle("ab cd", 4));
        assertEquals("ab", Util.getWordSingle("ab cd", 0));
        assertEquals("", Util.getWordSingle("ab cd", 2));
        assertEquals("cd", Util.getWordSingle("ab cd", 10));
        assertEquals("ab", Util.getWordSingle("ab1cd", 1));
    }

    @Test
    public void aSentenceKeepsItsClosingMark() {
        // Index 3 is the space after the full stop and already belongs to the next sentence; a
        // newline also separates sentences.
        assertEquals("Ok!", Util.getWordSentence("Hi. Ok!", 5));
        assertEquals("Hi.", Util.getWordSentence("Hi. Ok!", 0));
        assertEquals("Ok!", Util.getWordSentence("Hi. Ok!", 3));
        assertEquals("はい。", Util.getWordSentence("はい。\nいいえ。", 1));
        // a tap on a text with nothing in it
        assertEquals("", Util.getWordOrSentence(" ", 0, false));
    }
}
