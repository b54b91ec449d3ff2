/*
 * Checks switching the checker to a dictionary file. A file written by writeDict replaces the
 * built-in word list. DictionaryCache hands one loaded SpellingDictionary to every checker on the
 * same path until the file's modification time changes. A missing file surfaces as an
 * IllegalStateException that names it, and RapidSpellCheckerTest.badWords collects the flagged
 * words.
 */
package com.ralvanix.rapidSpell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryTest {

    @TempDir
    File dir;

    /**
     * Writes a dictionary file in the DictFile format: a header line per block, an empty line,
     * the blocks; every byte stored plus 50.
     */
    static void writeDict(File file, String... words) throws Exception {
        byte[] body = (String.join("\n", words) + "\n").getBytes(StandardCharsets.UTF_8);
        String header = "";
        // The header holds its own length, so this repeats until the length is stable: for five
        // words "1 0 5\n\n" is seven characters, the next round writes "1 7 5\n\n", still seven,
        // and the check passes.
        while (header.length() == 0 || !header.startsWith("1 " + header.length() + " "))
            header = "1 " + header.length() + " " + words.length + "\n\n";
        byte[] head = header.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) (all[i] + 50);
        Files.write(file.toPath(), all);
    }

    @Test
    void switchesToAnotherDictionaryFile() throws Exception {
        String text = "Welcome to the component. Please select the menu bar to check this document. nesessary freind";
        RapidSpellChecker c = new RapidSpellChecker();
        assertEquals(List.of("nesessary", "freind"), RapidSpellCheckerTest.badWords(c, text));

        File small = new File(dir, "small.dict");
        writeDict(small, "component", "freind", "nesessary", "the", "welcome");
        c.setDictFilePath(small.getPath());
        // With only five words known, every other word is flagged, repeats included, while
        // "Welcome" still passes against the lowercase entry.
        assertEquals(List.of("to", "Please", "select", "menu", "bar", "to", "check", "this", "document"),
                RapidSpellCheckerTest.badWords(c, text));
        assertEquals(List.of("welcome"), c.findSuggestions("welcom"));
    }

    @Test
    void cacheReusesADictionaryUntilItsFileChanges() throws Exception {
        File file = new File(dir, "cached.dict");
        writeDict(file, "alpha", "beta");
        RapidSpellChecker c = new RapidSpellChecker();
        c.setDictFilePath(file.getPath());
        c.check("alpha");
        SpellingDictionary loaded = DictionaryCache.getDictionary(file.getPath(), file.lastModified());
        assertNotNull(loaded);
        assertEquals(List.of("ahpla", "ateb"), loaded.getBackwards());

        RapidSpellChecker other = new RapidSpellChecker();
        other.setDictFilePath(file.getPath());
        other.check("alpha");
        assertSame(loaded, other.dictionary);

        writeDict(file, "alpha", "beta", "gamma");
        // Moving the time forward keeps the new write from sharing the cached timestamp when both
        // writes fall in the same clock tick.
        file.setLastModified(file.lastModified() + 5000);
        assertNull(DictionaryCache.getDictionary(file.getPath(), file.lastModified()));
        // With the timestamp changed, checking again reloads the file, so gamma is now known and
        // the checker holds a new dictionary.
        assertEquals(List.of(), RapidSpellCheckerTest.badWords(other, "gamma"));
        assertNotSame(loaded, other.dictionary);
    }

    @Test
    void aMissingDictionaryFileIsNamedInTheException() {
        RapidSpellChecker c = new RapidSpellChecker();
        c.setDictFilePath(new File(dir, "missing.dict").getPath());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> c.check("text"));
        assertTrue(e.getMessage().contains("missing.dict"));
    }
}
