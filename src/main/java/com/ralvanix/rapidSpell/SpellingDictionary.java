package com.ralvanix.rapidSpell;

import java.util.ArrayList;

/**
 * Simple wrapper for a loaded spelling dictionary.
 */
class SpellingDictionary
{

    /**
     * The forwards tree.
     */
    ArrayList norm;

    /**
     * The backwards tree.
     */
    ArrayList back;

    /**
     * The file path of this dictionary.
     */
    String path;

    /**
     * The last modified time of this dictionary.
     */
    long lastMod;

    /**
     * The forwards tree as passed to the constructor, returned without copying, so changes made by
     * the caller are seen here.
     */
    public ArrayList getNormal()
    {
        return norm;
    }

    public ArrayList getBackwards()
    {
        return back;
    }

    public String getPath()
    {
        return path;
    }

    public long getLastModified()
    {
        return lastMod;
    }

    /**
     * Stores the given references as they are; no argument is checked, so any of them may be null.
     */
    public SpellingDictionary(ArrayList norm, ArrayList back, String path, long lastMod)
    {
        this.norm = norm;
        this.back = back;
        this.path = path;
        this.lastMod = lastMod;
    }
}
