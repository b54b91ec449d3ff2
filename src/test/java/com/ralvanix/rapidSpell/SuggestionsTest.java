/*
 * Checks findSuggestions under each suggestions method and option: expected corrections at the top
 * of the list, anagrams limited by length, split-word and user-dictionary entries only when
 * switched on, case that follows the misspelling when asked, and no repeated entries.
 */
package com.ralvanix.rapidSpell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuggestionsTest {

    @TempDir
    File dir;

    @Test
    void sampleMisspellingsGetTheirCorrectionsWithBothMethods() throws Exception {
        for (int method : new int[] {RapidSpellChecker.HASHING_SUGGESTIONS, RapidSpellChecker.PHONETIC_SUGGESTIONS}) {
            RapidSpellChecker c = new RapidSpellChecker();
            c.setSuggestionsMethod(method);
            c.check("nesessary freind speeling errars");
            c.nextBadWord();
            // findSuggestions with no argument works on the current bad word, so each call follows
            // nextBadWord.
            assertEquals("necessary", c.findSuggestions().get(0));
            c.nextBadWord();
            assertEquals("friend", c.findSuggestions().get(0));
            c.nextBadWord();
            // For these two words the test accepts the correction anywhere in the first three.
            assertTrue(c.findSuggestions().subList(0, 3).contains("spelling"), "method " + method);
            c.nextBadWord();
            assertTrue(c.findSuggestions().subList(0, 3).contains("errors"), "method " + method);
        }
    }

    @Test
    void anagramsOnlyUpToTheMaximumLength() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.setMaximumAnagramLength(3);
        // tca has three letters, so it is rearranged only when the maximum is at least three.
        assertTrue(c.findSuggestions("tca").contains("act"));
        c.setMaximumAnagramLength(2);
        assertFalse(c.findSuggestions("tca").contains("act"));
    }

    @Test
    void splitWordsWhenAsked() {
        RapidSpellChecker c = new RapidSpellChecker();
        assertTrue(c.findSuggestions("comparisontable").contains("comparison table"));
        c.setSuggestSplitWords(false);
        assertFalse(c.findSuggestions("comparisontable").contains("comparison table"));
    }

    @Test
    void userDictionaryWordsWhenAsked() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.setUserDictionary(new File(dir, "user.txt"));
        c.addWord("Ralvanix");
        // The word is in the user dictionary but stays out of the suggestions until they are set
        // to include it.
        assertFalse(c.findSuggestions("Ralvanics").contains("Ralvanix"));
        c.setIncludeUserDictionaryInSuggestions(true);
        assertTrue(c.findSuggestions("Ralvanics").contains("Ralvanix"));
    }

    @Test
    void capitalisationFollowsTheWord() {
        RapidSpellChecker c = new RapidSpellChecker();
        assertEquals("friend", c.findSuggestions("Freind").get(0));
        c.setFindCapitalizedSuggestions(true);
        // With the option on, the suggestion copies the word's case: initial capital, all
        // capitals, or lowercase.
        assertEquals("Friend", c.findSuggestions("Freind").get(0));
        assertEquals("FRIEND", c.findSuggestions("FREIND").get(0));
        assertEquals("friend", c.findSuggestions("freind").get(0));
    }

    @Test
    void noRepeats() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.setFindCapitalizedSuggestions(true);
        Vector s = c.findSuggestions("Teh");
        // A set of the same entries is only as large as the list when no entry repeats.
        assertEquals(s.size(), new HashSet(s).size());
        assertTrue(s.contains("The"));
        assertFalse(s.contains("Teh"));
    }
}
