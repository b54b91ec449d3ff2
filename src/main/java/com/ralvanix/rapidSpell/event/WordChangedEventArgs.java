/*
 * Event for a changed word. The constructor copies every argument into a field, putting the bad
 * word into the inherited field. Afterwards, only the replacement, through its own setter, and the
 * inherited state can be changed.
 */
package com.ralvanix.rapidSpell.event;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.RapidSpellChecker;

import java.util.ArrayList;

public class WordChangedEventArgs extends UndoableStateEventArgs {
    boolean all = false;
    Object textBox;
    String replacement = null;
    /**
     * Holds the same list object that was passed to the constructor, so later changes the caller
     * makes to that list show through getChangeIndices.
     */
    ArrayList changeIndices;

    int wrappedChangeDelta = 0;

    public int getWrappedChangeDelta ()
    {
        return wrappedChangeDelta;
    }

    public ArrayList getChangeIndices () {
        return changeIndices;
    }

    public boolean isAll () {
        return all;
    }

    public String getReplacement () {
        return replacement;
    }

    public void setReplacement (String value) {
        replacement = value;
    }

    public Object getTextBox () {
        return textBox;
    }

    public WordChangedEventArgs (boolean all, BadWord badWord, String replacement, RapidSpellChecker.State undoableState, ArrayList changeIndices, int wrappedChangeDelta, Object textBox, Object source) {
        super(undoableState, source);
        this.all = all;
        this.word = badWord;
        this.replacement = replacement;
        this.changeIndices = changeIndices;
        this.wrappedChangeDelta = wrappedChangeDelta;
        this.textBox = textBox;
    }
}
