/*
 * Event for an added word. The constructor stores the bad word in the inherited field and keeps
 * the text box, but it never sets all, so that field keeps its default of false.
 */
package com.ralvanix.rapidSpell.event;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.RapidSpellChecker;

public class WordAddedEventArgs extends UndoableStateEventArgs {
    boolean all = false;
    Object textBox = null;

    public boolean isAll() {
        return all;
    }

    public Object getTextBox() {
        return textBox;
    }

    public WordAddedEventArgs(BadWord badWord, RapidSpellChecker.State undoableState, Object textBox, Object source) {
        super(undoableState, source);
        this.word = badWord;
        this.textBox = textBox;
    }
}
