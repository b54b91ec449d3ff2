package com.ralvanix.rapidSpell;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The user's own words, one a line in a UTF-8 file. The file is created when it is missing and
 * saved at once on every change.
 */
public class UserDictionary
{
    /**
     * The file stays the store: every change rewrites it, and a missing file is created by the
     * constructor.
     */
    File file;

    /**
     * Holds trimmed non-blank lines in the file's order, and save() writes them back in that
     * order.
     */
    ArrayList words = new ArrayList();

    public UserDictionary(File file)
    {
        this.file = file;
        try {
            // Creates an empty file only when none exists, so a new dictionary starts empty and
            // the read below still works.
            file.createNewFile();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                if (line.trim().length() > 0)
                    words.add(line.trim());
        } catch (IOException e) {
            // isValid() tells the caller that the file can't be used
        }
    }

    /**
     * Whether the file can be read and written.
     */
    public boolean isValid()
    {
        return file.canRead() && file.canWrite();
    }

    public boolean contains(String word)
    {
        return words.contains(word);
    }

    /**
     * Returns the list itself, so edits made through it are written only at the next add or
     * remove.
     */
    public ArrayList getWords()
    {
        return words;
    }

    public void addWord(String word)
    {
        // A word already present changes nothing and causes no write.
        if (!words.contains(word)) {
            words.add(word);
            save();
        }
    }

    public void removeWord(String word)
    {
        // Removes the first equal entry, and the file is rewritten only when one was found.
        if (words.remove(word))
            save();
    }

    void save()
    {
        try {
            // Replaces the whole file, one word a line.
            Files.write(file.toPath(), words, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unlike a failed read in the constructor, a failed write reaches the caller and names
            // the file.
            throw new IllegalStateException("Cannot write user dictionary " + file, e);
        }
    }
}
