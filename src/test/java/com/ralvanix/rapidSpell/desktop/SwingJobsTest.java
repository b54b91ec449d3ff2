/*
 * Drives the Swing spell-check windows and the as-you-type checker. RapidSpellGUI and
 * RapidSpellGUIDialog are worked through button clicks run on the event dispatch thread, and
 * waitFor polls until the next bad word is on show or the window is gone. The tests cover change,
 * ignore, undo, change-all across a caret wrap, cancel during the background check, several text
 * areas, the underline menu of RapidSpellAsYouType, and the bean icons.
 */
package com.ralvanix.rapidSpell.desktop;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.ralvanix.rapidSpell.RapidSpellChecker;

import org.junit.jupiter.api.Test;

class SwingJobsTest {

    /**
     * invokeAndWait runs the work on the event dispatch thread and returns only when it is done,
     * so the test sees its effects.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls up to 400 times with 50 ms pauses, about 20 seconds, reading the condition on the
        // event dispatch thread each time.
        for (int i = 0; i < 400; i++) {
            final boolean[] done = new boolean[1];
            onEdt(() -> done[0] = condition.getAsBoolean());
            if (done[0])
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static BooleanSupplier showing(JTextArea queryWordPane, javax.swing.JList list, String word) {
        // The query pane shows the word and the first suggestion is selected once a window has put
        // up a bad word and its suggestions; the tests wait for this before the next click.
        return () -> word.equals(queryWordPane.getText()) && list.getSelectedIndex() == 0;
    }

    static RapidSpellGUI checkInGui(JTextArea area) throws Exception {
        RapidSpellGUI[] gui = new RapidSpellGUI[1];
        onEdt(() -> {
            gui[0] = new RapidSpellGUI();
            // With the finished message box off, no box is shown at the end of a check, so tests
            // can wait on isDisplayable.
            gui[0].setShowFinishedMessageBox(false);
            gui[0].check(area);
        });
        return gui[0];
    }

    @Test
    void guiChangesIgnoresAndUndoes() throws Exception {
        JTextArea area = new JTextArea("Some nesessary words and freind here.");
        RapidSpellGUI g = checkInGui(area);
        waitFor("nesessary", showing(g.queryWordPane, g.suggestionsList, "nesessary"));
        // The checked word is selected in the text area, and its first suggestion is preselected.
        assertEquals("nesessary", area.getSelectedText());
        assertEquals("necessary", g.suggestionsList.getSelectedValue());

        onEdt(() -> g.changeButton.doClick());
        waitFor("freind", showing(g.queryWordPane, g.suggestionsList, "freind"));
        assertEquals("Some necessary words and freind here.", area.getText());

        onEdt(() -> g.undoButton.doClick());
        waitFor("nesessary again", showing(g.queryWordPane, g.suggestionsList, "nesessary"));
        // Undo puts the misspelling back and offers it again.
        assertEquals("Some nesessary words and freind here.", area.getText());

        onEdt(() -> g.ignoreButton.doClick());
        waitFor("freind after ignore", showing(g.queryWordPane, g.suggestionsList, "freind"));
        onEdt(() -> g.changeButton.doClick());
        // Ignoring nesessary moves on to freind; changing that last bad word ends the check and
        // disposes the window.
        waitFor("the end", () -> !g.isDisplayable());
        assertEquals("Some nesessary words and friend here.", area.getText());
    }

    @Test
    void undoOfARemovedDuplicateKeepsTheRestOfTheCheck() throws Exception {
        JTextArea area = new JTextArea("It is the the sme");
        RapidSpellGUI g = checkInGui(area);
        waitFor("duplicate", showing(g.queryWordPane, g.suggestionsList, "the"));
        onEdt(() -> g.changeButton.doClick());
        waitFor("sme", showing(g.queryWordPane, g.suggestionsList, "sme"));
        onEdt(() -> g.undoButton.doClick());
        waitFor("duplicate again", showing(g.queryWordPane, g.suggestionsList, "the"));
        assertEquals("It is the the sme", area.getText());

        onEdt(() -> g.ignoreButton.doClick());
        // Waiting for either the end or sme lets the assertion below report a check that ended too
        // early, instead of timing out.
        waitFor("sme or the end", () -> !g.isDisplayable() || "sme".equals(g.queryWordPane.getText()));
        assertTrue(g.isDisplayable(), "the check ended without offering sme");
        onEdt(() -> g.cancelButton.doClick());
    }

    @Test
    void cancelDuringTheBackgroundCheckEndsItOnce() throws Exception {
        JTextArea area = new JTextArea("Some freind here.");
        RapidSpellGUI g = checkInGui(area);
        RapidSpellGUIDialog[] dialog = new RapidSpellGUIDialog[1];
        onEdt(() -> {
            // Cancel is clicked in the same event-thread task that started the check, before the
            // background check has shown anything.
            g.cancelButton.doClick();
            dialog[0] = new RapidSpellGUIDialog(new JFrame());
            dialog[0].check(new JTextArea("More errars."));
            dialog[0].cancelButton.doClick();
        });
        // the background checks end after their 600 ms pause
        Thread.sleep(2000);
        // An empty task flushes whatever the ended checks queued on the event thread before the
        // counters are read.
        onEdt(() -> { });
        // textAreaPtr staying at 1 is what the test takes as the check having ended once.
        assertEquals(1, g.textAreaPtr);
        assertEquals(1, dialog[0].textAreaPtr);
    }

    @Test
    void dialogChangesAllInAnHtmlPaneBeforeTheWrap() throws Exception {
        JEditorPane pane = new JEditorPane("text/html", "<html><body>Some freind text. More freind words.</body></html>");
        RapidSpellGUIDialog[] dialog = new RapidSpellGUIDialog[1];
        onEdt(() -> {
            try {
                // The caret is placed at "More", so the check starts there and wraps round to the
                // text before it.
                pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("More"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            dialog[0] = new RapidSpellGUIDialog(new JFrame());
            dialog[0].setShowFinishedMessageBox(false);
            dialog[0].check(pane);
        });
        RapidSpellGUIDialog d = dialog[0];
        waitFor("freind", showing(d.queryWordPane, d.suggestionsList, "freind"));
        onEdt(() -> d.changeAllButton.doClick());
        waitFor("the end or freind again", () -> !d.isDisplayable() || d.queryWordPane.getText().equals("freind"));
        // Change-all already fixed the first freind, so after the wrap it must not be offered
        // again.
        assertFalse(d.isDisplayable(), "the first freind was offered again");
        // trim removes the white space the HTML document keeps around the body text.
        assertEquals("Some friend text. More friend words.", pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
    }

    @Test
    void suggestionsReachTheListOnTheEventThread() throws Exception {
        RapidSpellChecker checker = new RapidSpellChecker();
        checker.check("Some freind.");
        checker.nextBadWord();
        boolean[] offEdt = new boolean[1];
        JList list = new JList() {
            public void setListData(java.util.Vector data) {
                // |= keeps the flag set once any call arrives off the event dispatch thread.
                offEdt[0] |= !SwingUtilities.isEventDispatchThread();
                super.setListData(data);
            }
        };
        JLabel status = new JLabel() {
            public void setText(String text) {
                offEdt[0] |= !SwingUtilities.isEventDispatchThread();
                super.setText(text);
            }
        };
        SuggestionFinder finder = new SuggestionFinder(list, checker, status, 10001, "Suggestions:");
        // Resetting after the list and label constructors means only calls made through the finder
        // count.
        offEdt[0] = false; // the constructors above set their text here
        onEdt(finder::start);
        waitFor("suggestions", () -> list.getModel().getSize() > 0);
        // The finder fills the list in the background, so the wait covers its work.
        assertEquals("friend", list.getModel().getElementAt(0));
        assertFalse(offEdt[0], "the list or status was changed off the event dispatch thread");
    }

    @Test
    void dialogChecksAListOfAreas() throws Exception {
        JTextArea first = new JTextArea("One speeling error.");
        JTextArea second = new JTextArea("Two the the errars.");
        ArrayList areas = new ArrayList();
        areas.add(first);
        areas.add(second);
        RapidSpellGUIDialog[] dialog = new RapidSpellGUIDialog[1];
        onEdt(() -> {
            dialog[0] = new RapidSpellGUIDialog(new JFrame());
            dialog[0].setShowFinishedMessageBox(false);
            dialog[0].check(areas);
        });
        RapidSpellGUIDialog d = dialog[0];
        waitFor("speeling", showing(d.queryWordPane, d.suggestionsList, "speeling"));
        onEdt(() -> d.ignoreButton.doClick());
        waitFor("duplicate", showing(d.queryWordPane, d.suggestionsList, "the"));
        // The duplicate lies in the second area, so the dialog has moved on to it.
        assertEquals(second, d.theTextComponent());
        onEdt(() -> d.changeButton.doClick());
        waitFor("errars", showing(d.queryWordPane, d.suggestionsList, "errars"));
        onEdt(() -> d.changeButton.doClick());
        waitFor("the end", () -> !d.isDisplayable());
        assertEquals("One speeling error.", first.getText());
        // Changing the duplicate removes one "the" and a space, and the ignored word in the first
        // area is left alone.
        assertEquals("Two the errors.", second.getText());
    }

    @Test
    void asYouTypeUnderlinesAndReplacesFromItsMenu() throws Exception {
        JTextArea area = new JTextArea("Some freind here and nesessary there.");
        RapidSpellAsYouType ayt = new RapidSpellAsYouType();
        JFrame[] frame = new JFrame[1];
        onEdt(() -> {
            frame[0] = new JFrame();
            frame[0].add(area);
            frame[0].pack();
            // The frame is shown so the area is laid out and modelToView2D gives the word's place
            // on screen.
            frame[0].setVisible(true);
            ayt.setTextComponent(area);
        });
        waitFor("two underlines", () -> area.getHighlighter().getHighlights().length == 2);
        // freind spans 5 to 11 in "Some freind here..."; the other underline is nesessary.
        assertEquals(5, area.getHighlighter().getHighlights()[0].getStartOffset());
        assertEquals(11, area.getHighlighter().getHighlights()[0].getEndOffset());

        onEdt(() -> {
            try {
                // a right-click on the word's first letter
                Rectangle r = area.modelToView2D(5).getBounds();
                // x + 1 and half the height put the point inside the glyph rather than on its
                // edge.
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, r.x + 1, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("friend", ayt.menuItems[0].getText());
        // For this word the menu holds at most nine items, with suggestions first and Add last.
        assertTrue(ayt.menuItems.length <= 9);
        assertEquals("Add", ayt.menuItems[ayt.menuItems.length - 1].getText());
        onEdt(() -> ayt.menuItems[0].doClick());
        // Choosing the first item writes friend into the text, leaving only nesessary underlined.
        waitFor("one underline", () -> area.getHighlighter().getHighlights().length == 1);
        assertEquals("Some friend here and nesessary there.", area.getText());
        onEdt(() -> frame[0].dispose());
    }

    @Test
    void asYouTypeMovesFromSeveralComponentsToOne() throws Exception {
        JTextArea first = new JTextArea("One freind.");
        JTextArea second = new JTextArea("Two errars.");
        JTextArea only = new JTextArea("Three nesessary.");
        RapidSpellAsYouType ayt = new RapidSpellAsYouType();
        onEdt(() -> {
            // The null entry and the focus event on second come before setTextComponent, after
            // which only is underlined and second gets none.
            ayt.setTextComponents(new JTextComponent[] { first, null, second });
            ayt.focusGained(new FocusEvent(second, FocusEvent.FOCUS_GAINED));
            ayt.setTextComponent(only);
        });
        waitFor("an underline", () -> only.getHighlighter().getHighlights().length == 1);
        assertEquals(0, second.getHighlighter().getHighlights().length);
    }

    @Test
    void beanInfoGivesTheIcons() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(RapidSpellGUI.class);
        assertEquals(RapidSpellGUI.class, info.getBeanDescriptor().getBeanClass());
        Image icon = info.getIcon(BeanInfo.ICON_COLOR_32x32);
        // Introspector finds the bean info for RapidSpellGUI, whose icons come at the requested 32
        // and 16 pixel widths.
        assertEquals(32, icon.getWidth(null));
        assertEquals(16, info.getIcon(BeanInfo.ICON_MONO_16x16).getWidth(null));
    }
}
