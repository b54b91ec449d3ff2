package com.ralvanix.rapidSpell.event;

import java.util.EventObject;

/**
 * An SpellCheckEvent to represent events that occur in the spellchecker
 *
 *
 */
public class SpellCheckEvent extends EventObject  {

    /**
     * Creates a SpellCheckEvent object.
     */
    public SpellCheckEvent(Object source) {
        // EventObject rejects a null source with IllegalArgumentException, so every spell check
        // event needs a source.
        super(source);
    }
}
