/*
 * Declares the operations a check dialog uses: start a check, step through bad words, change or
 * ignore them, take and restore undo points, and read or set the checker's options.
 * RapidSpellChecker is the implementation shown, and the undo methods tie every implementation to
 * RapidSpellChecker.State.
 */
package com.ralvanix.rapidSpell;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The spell checking engine that the check dialogs drive.
 */
public interface ICheckerEngine
{
    /**
     * In RapidSpellChecker, check must come before nextBadWord, which returns null while no text
     * is set.
     */
    public void check(String text);

    public BadWord nextBadWord();

    public BadWord getCurrentBadWord();

    /**
     * This method and changeBadWord(String) throw NoCurrentBadWordException when no bad word is
     * current, as right after check or after nextBadWord returns null.
     */
    public Vector findSuggestions() throws NoCurrentBadWordException;

    public void changeBadWord(String newWord) throws NoCurrentBadWordException;

    public void changeBadWord(BadWord word, String newWord);

    public void ignoreAll(String word);

    public void addWord(String word);

    public ArrayList getIgnoreList();

    /**
     * Take the state before acting on a bad word. In RapidSpellChecker, reverting to it makes
     * nextBadWord report that word again.
     */
    public RapidSpellChecker.State getUndoableStatePoint();

    public void revertToUndoableStatePoint(RapidSpellChecker.State state);

    public void setPosition(int position);

    public UserDictionary getUserDictionary();

    public void setUserDictionary(File file);

    public String getDictFilePath();

    public void setDictFilePath(String path);

    public boolean getCheckCompoundWords();

    public void setCheckCompoundWords(boolean value);

    public boolean getSuggestSplitWords();

    public void setSuggestSplitWords(boolean value);

    public boolean getIgnoreWordsWithDigits();

    public void setIgnoreWordsWithDigits(boolean value);

    public boolean getIgnoreCapitalizedWords();

    public void setIgnoreCapitalizedWords(boolean value);

    public boolean getIgnoreURLsAndEmailAddresses();

    public void setIgnoreURLsAndEmailAddresses(boolean value);

    public boolean getIgnoreXML();

    public void setIgnoreXML(boolean value);

    public boolean getLookIntoHyphenatedText();

    public void setLookIntoHyphenatedText(boolean value);

    public void setSeparateHyphenWords(boolean value);

    public void setLanguageParser(int language);

    public boolean getV2Parser();

    public void setV2Parser(boolean value);

    public boolean getIncludeUserDictionaryInSuggestions();

    public void setIncludeUserDictionaryInSuggestions(boolean value);

    public int getSuggestionsMethod();

    public void setSuggestionsMethod(int method);

    public void setConsiderationRange(int range);

    public void setMaximumAnagramLength(int length);
}
