/*
 * Base event for a word action that carries a checker state and a bad word. The state is passed to
 * the constructor and can be replaced with setUndoableState, while the word stays null until a
 * subclass constructor assigns it.
 */
package com.ralvanix.rapidSpell.event;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.RapidSpellChecker;

import java.util.EventObject;

/**
 * Event carrying an undoable spell checker state and the word concerned
 *
 */
public class UndoableStateEventArgs extends EventObject {
    RapidSpellChecker.State undoableState;
    public UndoableStateEventArgs(RapidSpellChecker.State undoableState, Object source) {
        super(source);
        this.undoableState = undoableState;
    }
    /**
     * Protected so that the word-action subclasses can fill it in their constructors.
     */
    protected BadWord word = null;

    public BadWord getBadWord() {
        return word;
    }

    public RapidSpellChecker.State getUndoableState() {
        return undoableState;
    }

    public void setUndoableState(RapidSpellChecker.State value) {
        undoableState = value;
    }
}
