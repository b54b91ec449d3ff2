package com.ralvanix.rapidSpell.event;

import com.ralvanix.rapidSpell.BadWord;

/**
 * SpellCheckListener interface
 *
 */
public interface SpellCheckListener {


  /**
   * Fires when spellchecking has started
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   */
  public void spellCheckStarted(SpellCheckEvent spellCheckEvent);

  /**
   * Fires when spellchecking has finished
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   */
  public void spellCheckFinished(SpellCheckEvent spellCheckEvent);

  /**
   * Fires when you have selected to ignore all
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   * @param badWord The BadWord regarding the ignore action
   */
  public void spellCheckIgnoreAll(SpellCheckEvent spellCheckEvent, BadWord badWord);

  /**
   * Fires when you have selected to add a word to a custom dictionary
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   * @param badWord The BadWord regarding the add action
   */
  public void spellCheckAdd(SpellCheckEvent spellCheckEvent, BadWord badWord);

  /**
   * Fires when you have selected to change all instances of a word
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   * @param badWord The BadWord regarding the change all action
   */
  public void spellCheckChangeAll(SpellCheckEvent spellCheckEvent, BadWord badWord);

  /**
   * Fires when you have selected to change an instance of a word
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   * @param badWord The BadWord regarding the change action
   */
  public void spellCheckChange(SpellCheckEvent spellCheckEvent, BadWord badWord);

  /**
   * Fires when you have selected to ignore an instance of a word
   *
   * @param spellCheckEvent The remote SpellCheckEvent from the spellchecker
   * @param badWord The BadWord regarding the ignore action
   */
  public void spellCheckIgnore(SpellCheckEvent spellCheckEvent, BadWord badWord);
}
