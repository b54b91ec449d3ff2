/*
 * Records ignore, change and add word actions as a stack of UndoableOperation objects and tells
 * UndoEventListeners when the stack grows or empties. Each word-action callback builds an
 * operation and pushes it through AddOperation, which fires bufferAddedTo. pop takes the newest
 * entry and fires bufferEmptied only when it removes the last one. reset clears the stack and
 * always fires bufferEmptied, while dispose clears it without notifying anyone.
 */
package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.event.UndoEventListener;
import com.ralvanix.rapidSpell.event.WordActionListener;
import com.ralvanix.rapidSpell.event.WordAddedEventArgs;
import com.ralvanix.rapidSpell.event.WordChangedEventArgs;
import com.ralvanix.rapidSpell.event.WordIgnoredEventArgs;

import java.util.ArrayList;
import java.util.EventObject;

public class UndoManager implements WordActionListener {

    /**
     * A null listener is rejected with NullPointerException before the list is touched.
     */
    public void addUndoEventListener(UndoEventListener l){
        if(l == null)
            throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
        synchronized(this.spellCheckListeners){
            spellCheckListeners.add(l);
        }
    }

    /**
     * Removes a listener added by addUndoEventListener, so it stops getting both bufferAddedTo and
     * bufferEmptied.
     */
    public void removeBufferEmptiedListener(UndoEventListener l){
        if(l == null)
            throw new NullPointerException("null UndoEventListener passed to removeSpellCheckListener.");

        synchronized(this.spellCheckListeners){
            spellCheckListeners.remove(l);
        }
    }

    ArrayList spellCheckListeners = new ArrayList(2);

    private void fireBufferEmptied(){
        EventObject event = new EventObject(this);
        int i; ArrayList listeners = null;
        // The copy is made under the list's lock, as add and remove take it.
        synchronized (spellCheckListeners) {
            listeners = (ArrayList)spellCheckListeners.clone();
        }
        // Listeners run on the copy outside the lock, so one may add or remove listeners during
        // the loop without disturbing it.
        for(i = 0; i < listeners.size(); i++) {
            ((UndoEventListener)listeners.get(i)).bufferEmptied(event);
        }
    }
    private void fireBufferAddedTo(){
        EventObject event = new EventObject(this);
        int i; ArrayList listeners = null;
        synchronized (spellCheckListeners) {
            listeners = (ArrayList)spellCheckListeners.clone();
        }
        for(i = 0; i < listeners.size(); i++) {
            ((UndoEventListener)listeners.get(i)).bufferAddedTo(event);
        }
    }

    ArrayList operations = new ArrayList();

    /**
     * Every push fires bufferAddedTo, even when the stack already held entries.
     */
    void AddOperation(UndoableOperation op){
        operations.add(op);
        this.fireBufferAddedTo();
    }

    public void wordIgnored(WordIgnoredEventArgs e){
        UndoableOperation op;
        // isAll picks IgnoreAll over Ignore.
        if (!e.isAll())
            op = new UndoableOperation(UndoableOperation.Ignore, e);
        else
            op = new UndoableOperation(UndoableOperation.IgnoreAll, e);

        AddOperation(op);
    }
    public void wordChanged(WordChangedEventArgs e){
        UndoableOperation op;
        // isAll picks ChangeAll over Change.
        if (!e.isAll())
            op = new UndoableOperation(UndoableOperation.Change, e);
        else
            op = new UndoableOperation(UndoableOperation.ChangeAll, e);

        AddOperation(op);
    }
    public void wordAdded(WordAddedEventArgs e){
        UndoableOperation op = new UndoableOperation(UndoableOperation.Add, e);
        AddOperation(op);
    }

    /**
     * Returns null on an empty stack. With two entries, the first call returns the newer one and
     * fires nothing, and the second returns the older one and fires bufferEmptied.
     */
    public UndoableOperation pop(){
        if (operations.size() == 0)
            return null;

        UndoableOperation op = (UndoableOperation)operations.get(operations.size() - 1);
        operations.remove(operations.size() - 1);

        if(operations.size() == 0)
            this.fireBufferEmptied();

        return op;
    }

    /**
     * Unlike reset, no listener learns that the stack was emptied.
     */
    public void dispose(){
        operations.clear();
    }
    public void reset(){
        operations.clear();
        this.fireBufferEmptied();
    }
}
