package com.ralvanix.rapidSpell;

/**
 * A word found by the checker, with its offsets in the checked text (end exclusive) and the
 * reason it was reported.
 */
public class BadWord
{
    /**
     * The word is not in the dictionary.
     */
    public static final int REASON_MISSPELT = 1;

    /**
     * The word repeats the word before it.
     */
    public static final int REASON_DUPLICATE = 2;

    String word;

    int start;

    int end;

    int reason;

    public BadWord(String word, int start, int end)
    {
        this(word, start, end, REASON_MISSPELT);
    }

    public BadWord(String word, int start, int end, int reason)
    {
        this.word = word;
        this.start = start;
        this.end = end;
        this.reason = reason;
    }

    public String getWord()
    {
        return word;
    }

    public void setWord(String value)
    {
        word = value;
    }

    public int getStartPosition()
    {
        return start;
    }

    public void setStartPosition(int value)
    {
        start = value;
    }

    public int getEndPosition()
    {
        return end;
    }

    public int getReason()
    {
        return reason;
    }

    /**
     * A separate object, so a later setStartPosition or shift on one leaves the other as it was.
     */
    public BadWord copy()
    {
        return new BadWord(word, start, end, reason);
    }

    /**
     * Moves both offsets by delta.
     */
    public void shift(int delta)
    {
        start += delta;
        end += delta;
    }

    /**
     * The reason takes no part: a duplicate and a misspelling with the same word and offsets are
     * equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof BadWord))
            return false;
        BadWord b = (BadWord) o;
        return b.start == start && b.end == end && (word == null ? b.word == null : word.equals(b.word));
    }

    /**
     * Built from the offsets only, so equal objects, which share both offsets, hash alike.
     */
    public int hashCode()
    {
        return start * 31 + end;
    }
}
