/*
 * Mutable holder of a position, the word seen before it and a current BadWord, read and replaced
 * through plain getters and setters. The constructor stores all three values as given with no
 * checks, so the references may be null and the position may be any int, including a negative one.
 */
package com.ralvanix.rapidSpell;

public class State
{
    int position;

    String previousWord;

    BadWord currentBadWord;

    public State(int position, String previousWord, BadWord currentBadWord)
    {
        this.position = position;
        this.previousWord = previousWord;
        this.currentBadWord = currentBadWord;
    }

    public int getPosition()
    {
        return this.position;
    }

    public void setPosition(int value)
    {
        this.position = value;
    }

    public String getPreviousWord()
    {
        return this.previousWord;
    }

    public void setPreviousWord(String value)
    {
        this.previousWord = value;
    }

    public BadWord getCurrentBadWord()
    {
        return this.currentBadWord;
    }

    public void setCurrentBadWord(BadWord value)
    {
        this.currentBadWord = value;
    }
}
