/*
 * Exercises RapidSpellChecker and AdvancedTextBoundary: checking text and walking its bad words,
 * changing and undoing them through a state point, duplicate detection, the options that widen or
 * narrow what is flagged, the ignore list and user dictionary, plain word iteration with offsets,
 * and where boundaries fall in hyphenated, tagged and Thai text. badWords is the common way to run
 * a check and collect every flagged word in order.
 */
package com.ralvanix.rapidSpell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RapidSpellCheckerTest {

    @TempDir
    File dir;

    /**
     * Runs a fresh check and drains nextBadWord until it gives null, which leaves the checker with
     * no current bad word, so a test can reuse it for the next text.
     */
    static List<String> badWords(RapidSpellChecker c, String text) {
        c.check(text);
        List<String> found = new ArrayList<>();
        BadWord w;
        while ((w = c.nextBadWord()) != null)
            found.add(w.getWord());
        return found;
    }

    @Test
    void checksChangesAndUndoesThroughAStatePoint() throws Exception {
        RapidSpellChecker c = new RapidSpellChecker();
        String text = "Here are some misspellings: nesessary freind. the the end";
        c.check(text);
        BadWord w = c.nextBadWord();
        assertEquals("nesessary", w.getWord());
        // "nesessary" starts at 28, after "Here are some misspellings: ", and its end offset is
        // exclusive: 28 + 9 = 37.
        assertEquals(text.indexOf("nesessary"), w.getStartPosition());
        assertEquals(text.indexOf("nesessary") + 9, w.getEndPosition());
        assertSame(w, c.getCurrentBadWord());

        c.changeBadWord("necessary");
        RapidSpellChecker.State state = c.getUndoableStatePoint();
        assertEquals("freind", c.nextBadWord().getWord());

        // undo as the dialogs do: back to the state, the replacement back to the misspelling
        c.revertToUndoableStatePoint(state);
        // The replacement has the same nine letters, so a BadWord built at the old start covers it
        // exactly, and changing it back restores the original text.
        c.changeBadWord(new BadWord("necessary", w.getStartPosition(), w.getStartPosition() + 9), "nesessary");
        c.revertToUndoableStatePoint(state);
        // After the second revert the checker offers the restored misspelling again at its old
        // offsets.
        assertEquals(new BadWord("nesessary", 28, 37), c.nextBadWord());

        assertEquals(new BadWord("freind", 38, 44), c.nextBadWord());
        BadWord dup = c.nextBadWord();
        // The repeated "the" is reported on its second occurrence, with the duplicate reason
        // rather than as a misspelling.
        assertEquals(BadWord.REASON_DUPLICATE, dup.getReason());
        assertEquals(text.lastIndexOf("the"), dup.getStartPosition());
        assertNull(c.nextBadWord());
        assertNull(c.getCurrentBadWord());
    }

    @Test
    void duplicatesNeedOnlyWhiteSpaceBetweenAndIgnoreCase() throws Exception {
        RapidSpellChecker c = new RapidSpellChecker();
        // Case is ignored, and the second word is reported as written; any punctuation between the
        // words stops the match.
        assertEquals(List.of("The"), badWords(c, "the The cat"));
        assertEquals(List.of("the"), badWords(c, "the \n\t the cat"));
        assertEquals(List.of(), badWords(c, "the. the cat, cat"));

        // the dialogs widen the checker's own bad word to remove the duplicate with its space
        c.check("the the speeling");
        BadWord dup = c.nextBadWord();
        // Moving the start back one and putting the space in the word makes the change remove "
        // the", leaving "the speeling", where speeling spans 4 to 12.
        dup.setStartPosition(dup.getStartPosition() - 1);
        dup.setWord(" the");
        c.changeBadWord("");
        assertEquals(new BadWord("speeling", 4, 12), c.nextBadWord());
    }

    @Test
    void optionsChangeWhatIsFlagged() {
        RapidSpellChecker c = new RapidSpellChecker();
        assertTrue(c.flagged("freind"));
        assertFalse(c.flagged("Welcome"));
        assertFalse(c.flagged("WELCOME"));
        // All lowercase, an initial capital and all capitals pass for a known word, while other
        // mixes are flagged.
        assertTrue(c.flagged("wELCOME"));
        assertFalse(c.flagged("friend's"));

        assertFalse(c.flagged("abc123"));
        c.setIgnoreWordsWithDigits(false);
        assertTrue(c.flagged("abc123"));

        assertTrue(c.flagged("XYZQ"));
        c.setIgnoreCapitalizedWords(true);
        assertFalse(c.flagged("XYZQ"));

        assertFalse(c.flagged("bird-like"));
        assertTrue(c.flagged("bird-lkie"));
        c.setLookIntoHyphenatedText(false);
        // With look-into off, the hyphenated word is checked whole and is no longer found.
        assertTrue(c.flagged("bird-like"));

        assertFalse(c.flagged("friendship"));
        assertFalse(c.flagged("catdog"));
        c.setCheckCompoundWords(true);
        // catdog passes by default and is flagged once compound checking is on.
        assertTrue(c.flagged("catdog"));
    }

    @Test
    void separateHyphenWordsChecksEachPart() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.setLookIntoHyphenatedText(false);
        assertEquals(List.of("bird-lkie"), badWords(c, "a bird-lkie thing"));
        c.setSeparateHyphenWords(true);
        // Separating hyphen words reports only the failing part, not the whole token.
        assertEquals(List.of("lkie"), badWords(c, "a bird-lkie thing"));
    }

    @Test
    void urlsEmailAddressesAndTagsAreSkippedWhenAsked() {
        RapidSpellChecker c = new RapidSpellChecker();
        String text = "see www.exampel.com and http://exampel.org/pagge or mee@exampel.com <tagg attrib=\"vall\"> freind";
        // Without the options, the pieces of the address, link and tag are flagged; containsAll
        // leaves room for further pieces.
        assertTrue(badWords(c, text).containsAll(List.of("www.exampel.com", "http", "mee", "tagg", "freind")));
        c.setIgnoreURLsAndEmailAddresses(true);
        c.setIgnoreXML(true);
        assertEquals(List.of("freind"), badWords(c, text));
    }

    @Test
    void ignoreListAndUserDictionary() throws Exception {
        File file = new File(dir, "user.txt");
        RapidSpellChecker c = new RapidSpellChecker();
        c.setUserDictionary(file);
        assertTrue(file.exists());
        assertTrue(c.getUserDictionary().isValid());

        c.ignoreAll("freind");
        // ignoreAll leaves the file untouched, and only addWord saves speeling to it.
        assertEquals(List.of("speeling"), badWords(c, "freind speeling"));
        c.addWord("speeling");
        assertEquals(List.of(), badWords(c, "freind speeling"));
        assertEquals(List.of("speeling"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));

        // a new checker reads the user dictionary back from its file
        RapidSpellChecker other = new RapidSpellChecker();
        other.setUserDictionary(file);
        // The ignore list is not in the file, so a new checker still flags freind.
        assertEquals(List.of("freind"), badWords(other, "freind speeling"));
        other.getUserDictionary().addWord("freind");
        other.getUserDictionary().removeWord("speeling");
        // Each add or remove through UserDictionary rewrites the file at once.
        assertEquals(List.of("freind"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        assertEquals(List.of("speeling"), badWords(other, "freind speeling"));
    }

    @Test
    void noCurrentBadWord() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.check("all good words");
        assertNull(c.nextBadWord());
        // Once the walk has ended there is no current bad word, so both calls that act on it
        // throw.
        assertThrows(NoCurrentBadWordException.class, () -> c.changeBadWord("x"));
        assertThrows(NoCurrentBadWordException.class, c::findSuggestions);
    }

    @Test
    void getNextWordGivesEveryWordWithOffsets() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.check("One freind, two.");
        List<String> words = new ArrayList<>();
        String w;
        while ((w = c.getNextWord()) != null)
            words.add(w + "@" + c.getWordStart() + "-" + c.getWordEnd());
        // Each word comes with its start and exclusive end; the comma and the full stop are not
        // part of a word.
        assertEquals(List.of("One@0-3", "freind@4-10", "two@12-15"), words);
    }

    @Test
    void disposeKeepsSettingsAndTheNextCheckWorks() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.ignoreAll("freind");
        c.setIgnoreWordsWithDigits(false);
        badWords(c, "a");
        c.dispose();
        // After dispose, the ignore list and the digits setting still hold, so freind passes and
        // abc1 is flagged.
        assertEquals(List.of("abc1", "speeling"), badWords(c, "freind abc1 speeling"));
    }

    @Test
    void boundariesKeepHyphenatedWordsAndTagsWhole() {
        AdvancedTextBoundary b = new AdvancedTextBoundary();
        b.setText("a bird-like <b x=1>word");
        // The text is 23 characters long; following(2) jumps over the whole of bird-like to 11,
        // and 7, inside it, is no boundary.
        assertEquals(23, b.last());
        assertEquals(11, b.following(2));
        assertTrue(b.isBoundaryLeft(2));
        assertTrue(b.isBoundaryRight(11));
        assertFalse(b.isBoundary(7));
        assertEquals(13, b.following(12));
        assertTrue(b.isBoundaryLeft(13));
        assertEquals(12, b.preceding(13));
        assertEquals(-1, b.preceding(0));
        assertEquals(-1, b.following(23));

        b.separateHyphenWords = true;
        b.ignoreXML = true;
        b.setText("a bird-like <b x=1>word");
        // Now the hyphen splits the word, ending bird at 6, while the tag from 12 to 19 is one
        // piece with no boundary inside.
        assertEquals(6, b.following(2));
        assertEquals(19, b.following(12));
        assertFalse(b.isBoundary(13));
        assertFalse(b.isBoundaryLeft(12));
        assertEquals(12, b.preceding(15));
    }

    @Test
    void thaiTextIsSplitIntoWords() {
        String thai = "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35\u0e04\u0e23\u0e31\u0e1a";
        AdvancedTextBoundary b = new AdvancedTextBoundary();
        b.setText(thai);
        assertEquals(thai.length(), b.following(0));
        b.languageParsing = AdvancedTextBoundary.THAI;
        b.setText(thai);
        // By default the Thai run is one word; the Thai parser breaks it before its end.
        assertTrue(b.following(0) < thai.length());

        // with V2Parser off the checker keeps the English rules
        RapidSpellChecker c = new RapidSpellChecker();
        c.setLanguageParser(AdvancedTextBoundary.THAI);
        assertEquals(2, badWords(c, thai).size());
        c.setV2Parser(false);
        assertEquals(1, badWords(c, thai).size());
    }
}
