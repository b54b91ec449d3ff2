package com.ralvanix.rapidSpell.event;

/**
 * Listener interface to react to events where the user acted upon a word during SpellCheck
 *
 */
public interface WordActionListener {


  /**
   * Fires when a word is ignored
   *
   * @param wiea The record of a user event
   */
  public void wordIgnored(WordIgnoredEventArgs wiea);

  /**
   * Fires when a word is added
   *
   * @param waea The record of a user event
   */
  public void wordAdded(WordAddedEventArgs waea);

  /**
   * Fires when a word is changed
   *
   * @param wcea The record of a user event
   */
  public void wordChanged(WordChangedEventArgs wcea);

}
