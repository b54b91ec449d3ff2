package com.ralvanix.rapidSpell.desktop;

/**
 * Underline style codes, consecutive from 1 (Single) to 6 (Wavy3).
 */
public class UnderlineStyle {
    /// <summary>
    /// Draws the single line under each selected character.
    /// </summary>
    public static final int Single = 1;
    /// <summary>
    /// Draws a double line under each selected character.
    /// </summary>
    public static final int Double = Single + 1;
    /// <summary>
    /// Draws a wavy line under each selected character.
    /// </summary>
    public static final int Wavy = Double + 1;
    /// <summary>
    /// Draws a thin wavy line under each selected character.
    /// </summary>
    public static final int ThinWavy = Wavy + 1;
    /// <summary>
    /// Draws a wavy line under each selected character.
    /// </summary>
    public static final int Wavy2 = ThinWavy + 1;
    /// <summary>
    /// Draws a wavy line under each selected character.
    /// </summary>
    public static final int Wavy3 = Wavy2 + 1;
}
