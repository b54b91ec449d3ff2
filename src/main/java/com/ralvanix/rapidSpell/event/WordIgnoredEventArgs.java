/*
 * Event for an ignored word. The constructor stores the all flag and the text box, puts the bad
 * word into the inherited field, and hands the state and source to the base class.
 */
package com.ralvanix.rapidSpell.event;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.RapidSpellChecker;

public class WordIgnoredEventArgs extends UndoableStateEventArgs {
    boolean all = false;
    Object textBox = null;

    public boolean isAll() {
        return all;
    }

    public Object getTextBox() {
        return textBox;
    }

    public WordIgnoredEventArgs(boolean all, BadWord badWord, Object textBox, RapidSpellChecker.State undoableState, Object source) {
        super(undoableState, source);
        this.all = all;
        this.word = badWord;
        this.textBox = textBox;
    }
}
