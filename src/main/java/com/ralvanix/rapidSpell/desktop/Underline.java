/*
 * Holds one underlined span as start and end character offsets plus its paint style and color,
 * changed in place as text is edited.
 */
package com.ralvanix.rapidSpell.desktop;

import java.awt.Color;

class Underline {
    public int Start;
    public int End;
    public int Style;
    public Color Color;
    
    public Underline(int start, int end, int style, Color color) {
      Start = start;
      End = end;
      Style = style;
      Color = color;
    }
}
