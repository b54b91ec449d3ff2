package com.ralvanix.rapidSpell.event;

import java.util.EventObject;

/**
 * Listener interface for events for when the undo buffer becomes emptied or added to
 *

 */
public interface UndoEventListener {

  /**
   * Fires when the buffer has been emptied
   */
  public void bufferEmptied(EventObject eo);

  /**
   * Fires when the buffer has been added to
   */
  public void bufferAddedTo(EventObject eo);
}
