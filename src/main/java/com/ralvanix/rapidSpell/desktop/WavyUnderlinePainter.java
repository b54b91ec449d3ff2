/*
 * Paints spelling-style underlines beneath a text range in a Swing text component, acting as a
 * Highlighter painter. paint maps the range's start and end offsets to view rectangles through the
 * component's UI. It places each baseline 3 pixels above the bottom of the rectangle. A range that
 * spans several visual lines is split into one segment per line. paintUnderline then draws each
 * segment in the chosen style and color. Style and color can be changed at any time and take
 * effect on the next paint. The rectangles and baselines live in fields that each paint call
 * overwrites.
 */
package com.ralvanix.rapidSpell.desktop;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Swing highlight painter that underlines a text range in one of several styles, drawn in the
 * configured color; Wavy is the default.
 */
public class WavyUnderlinePainter implements Highlighter.HighlightPainter {

  int style = UnderlineStyle.Wavy;
  Rectangle rStart;
  Rectangle rEnd;
  Rectangle rBounds;
  Rectangle gBounds;
  /**
   * Fetched from the first component painted and reused on every later call, even when a different
   * component is painted.
   */
  TextUI tui = null; 
  int startBaselineOffset, endBaselineOffset;  
  protected Color color;

  public Color getColor() {
    return color;
  }

  public void setUnderlineStyle(int style) {
    this.style = style;
  }
  
  @Override
  public void paint(Graphics g, int start, int end, Shape bounds, JTextComponent component) {

    if (tui == null) {
      tui = component.getUI();
    }

    try {

      // see if drawable area matches the normal area before going further
      gBounds = g.getClipBounds();
      
      rStart = tui.modelToView(component, start);
      // The baseline is 3 pixels above the bottom of the start position's caret rectangle: a y of
      // 0 and a height of 16 give 13.
      startBaselineOffset = rStart.y + rStart.height - 3;
      
      // Drawing is skipped when the first line's baseline falls outside the clip's vertical span,
      // so a repaint of another strip costs only one model-to-view call.
      if (gBounds.y > startBaselineOffset || (gBounds.height + gBounds.y) < startBaselineOffset) {
          return;
      }

      rBounds = bounds.getBounds();

      rEnd = tui.modelToView(component, end);
      endBaselineOffset = rEnd.y + rEnd.height - 3;
      
      g.setColor(color);
      // Different y values for start and end mean the range wraps, so it is drawn as a first
      // segment to the right edge, full-width middle segments and a last segment from the left
      // edge.
      if (rStart.y != rEnd.y) {
        // first paint to the right edge of the bounding block
        paintUnderline(g, rStart.x, rBounds.x + rBounds.width,
                        startBaselineOffset, style);
        // Every middle line is taken to have the start line's height. With y 0, height 16 and end
        // y 48, middle lines are drawn at 29 and 45, the loop stops at 62, and the last segment
        // goes at 61.
        int nextBaselineOffset = startBaselineOffset + 1 + rStart.height;
        while (nextBaselineOffset < rEnd.y) {
          paintUnderline(g, rBounds.x, rBounds.x + rBounds.width,
                          nextBaselineOffset - 1, style);
          nextBaselineOffset += rStart.height;
        }
        paintUnderline(g, rBounds.x, rEnd.x, endBaselineOffset, style);
      } else {
        paintUnderline(g, rStart.x, rEnd.x, startBaselineOffset, style);
      }
    }
    catch (javax.swing.text.BadLocationException e) {
    }

  }

  public void setColor(Color c) {
    color = c;
  }

  protected void paintUnderline(Graphics g, int startX, int endX,
                                int startY, int style) {
    switch (style) {
    
      case UnderlineStyle.Wavy :
        // Spans of 4 pixels or less are too short for a wave period and get a straight line; every
        // wavy style uses the same cut-off.
        if (endX - startX > 4) {
          // Down strokes start at startX, startX+4 and so on, and up strokes are offset by 2; each
          // is 2 pixels wide and 2 deep. For startX 0 and endX 10, downs start at 0, 4 and 8, and
          // ups at 2 and 6.
          for (int xpos = startX; xpos <= endX - 2; xpos += 4) {
            g.drawLine(xpos, startY, xpos + 2, startY + 2);
          }
          for (int xpos = startX + 2; xpos <= endX - 2; xpos += 4) {
            g.drawLine(xpos, startY + 2, xpos + 2, startY);
          }
        } else {
          g.drawLine(startX, startY, endX, startY);

        }break;
        
        case UnderlineStyle.Wavy2 :
          if (endX - startX > 4) {
            // Wavy2 and Wavy3 use a 6-pixel period, giving a flatter wave than Wavy.
            for (int xpos = startX; xpos <= endX - 3; xpos += 6) {
              g.drawLine(xpos, startY, xpos + 2, startY + 2);
            }
            for (int xpos = startX + 3; xpos <= endX - 3; xpos += 6) {
              g.drawLine(xpos, startY + 2, xpos + 3, startY);
            }
          } else {
            g.drawLine(startX, startY, endX, startY);

          }break;
          
      case UnderlineStyle.Wavy3:
      if (endX - startX > 4) {
        for (int xpos = startX; xpos <= endX - 3; xpos += 6) {
          g.drawLine(xpos, startY, xpos + 3, startY + 2);
        }
        for (int xpos = startX + 3; xpos <= endX - 3; xpos += 6) {
          g.drawLine(xpos, startY + 2, xpos + 3, startY);
        }
      } else {
        g.drawLine(startX, startY, endX, startY);

      }
      break;
      case UnderlineStyle.Single : g.drawLine(startX, startY, endX, startY);
      break;
      case UnderlineStyle.ThinWavy : 
      if (endX - startX > 4) {
        for (int xpos = startX; xpos <= endX - 2; xpos += 4) {
          // ThinWavy is a 1-pixel-high zigzag drawn one pixel above the baseline.
          g.drawLine(xpos, startY-1, xpos + 2, startY ); 
        }
        for (int xpos = startX  + 2; xpos <= endX - 2; xpos += 4) {
          g.drawLine(xpos, startY, xpos + 2, startY -1); 
        }
      } else {
        g.drawLine(startX, startY, endX, startY);
      }
      break;
      case UnderlineStyle.Double:
        g.drawLine(startX, startY, endX, startY);
        // Double is a 2-pixel-thick straight line.
        g.drawLine(startX, startY - 1, endX, startY - 1);
        break;
      // Any unrecognised style value falls back to a single straight line, the same as Single.
      default:
        g.drawLine(startX, startY, endX, startY);
        break;
    }
  }

  public WavyUnderlinePainter(Color c) {
    color = c;
  }

  public WavyUnderlinePainter() {
    this(Color.red);
  }

}
