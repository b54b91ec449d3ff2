package com.ralvanix.rapidSpell.desktop.fx;

/**
 * an interface for Executable Action for passing as an input parameter
 */
interface IAction {

    /**
     * Runs the action chosen by the caller when a dialog button or close is handled.
     */
    public void doAction();
}
