/*
 * Pairs an operation type code with the word-action event that produced it, so an undo step can
 * read both back.
 */
package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.event.UndoableStateEventArgs;

public class UndoableOperation {

    /**
     * Type codes 1 to 5, one for each word action the undo stack records.
     */
    public static int Ignore = 1;
    public static int IgnoreAll = 2;
    public static int Change = 3;
    public static int ChangeAll = 4;
    public static int Add = 5;

    public int operationType; //Ignore, IgnoreAll, Change, ChangeAll, Add.
    UndoableStateEventArgs sourceEvent;

    public UndoableStateEventArgs getSourceEvent(){
        return this.sourceEvent;
    }
    public int getOperationType(){
        return this.operationType;
    }

    public UndoableOperation(int operationType, UndoableStateEventArgs sourceEvent) {
        this.operationType = operationType;
        this.sourceEvent = sourceEvent;
    }
}
