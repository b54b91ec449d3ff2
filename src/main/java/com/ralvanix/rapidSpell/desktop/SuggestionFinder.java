package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.CultureText;
import com.ralvanix.rapidSpell.ICheckerEngine;
import com.ralvanix.rapidSpell.NoCurrentBadWordException;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Runs the suggestion lookup on a background thread and hands the results to the event dispatch
 * thread for the list and status label.
 */
public class SuggestionFinder implements Runnable {
    Thread t;
    JList jList;
    ICheckerEngine spellChecker;
    java.util.Vector s;
    JLabel status;
    int guiLanguage;
    String initSuggestionText;

    public SuggestionFinder(JList jList, ICheckerEngine spellChecker, JLabel status, int guiLanguage, String initSuggestionText) {
        this.jList = jList;
        this.guiLanguage = guiLanguage;
        this.spellChecker = spellChecker;
        this.status = status;
        this.initSuggestionText = initSuggestionText;
    }

    /**
     * Clears the list before waiting so stale suggestions are not shown while the previous search
     * finishes; the join blocks the caller until that earlier thread ends, and an interrupt just
     * skips the wait.
     */
    public void start() {
        String[] empty = new String[0];
        jList.setListData(empty);
        try {
            if (t != null) {
                t.join();
            }
        } catch (InterruptedException e) {
        }
        t = new Thread(this, "thread");
        t.start();
    }

    public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status.setText(CultureText.get("Finding Suggestions...", guiLanguage));
            }
        });
        try {
            // A word flagged as a duplicate gets a single fixed suggestion instead of a dictionary
            // lookup.
            if (spellChecker != null && spellChecker.getCurrentBadWord() != null &&
                spellChecker.getCurrentBadWord().getReason() ==
                BadWord.REASON_DUPLICATE) {
                s = new Vector();
                s.add("Remove duplicate word");
            } else {
                s = spellChecker.findSuggestions();
            }
            // Only the most recently started thread may update the list and status, so a search
            // that was superseded cannot overwrite newer results. The update runs on the event
            // dispatch thread.
            if (t == Thread.currentThread()) {
                final Vector found = s;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jList.setListData(found);
                        jList.revalidate();
                        if (found.isEmpty()) {
                            status.setText(CultureText.get("No Suggestions.",
                                guiLanguage));
                        } else {
                            status.setText(CultureText.get(initSuggestionText,
                                guiLanguage));
                            jList.setSelectedIndex(0);
                        }
                    }
                });
            }
        } catch (NoCurrentBadWordException e) {
            // With no current bad word there is nothing to suggest.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    status.setText(CultureText.get("No Suggestions.", guiLanguage));
                }
            });
        }
    }


}
