/*
 * Finds spelling suggestions for the checker engine's current bad word on a background thread,
 * then fills a JavaFX list and status label with the outcome. start clears the list, waits for any
 * previous search to end and launches a new thread. That thread reports progress, asks the engine
 * for suggestions and posts the results back to the FX thread through Platform.runLater.
 */
package com.ralvanix.rapidSpell.desktop.fx;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.CultureText;
import com.ralvanix.rapidSpell.ICheckerEngine;
import com.ralvanix.rapidSpell.NoCurrentBadWordException;

import java.util.Vector;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class SuggestionFinder implements Runnable {

    Thread t;
    ListView listView;
    ICheckerEngine spellChecker;
    Vector s;
    Label status;
    int guiLanguage;
    String initSuggestionText;

    public SuggestionFinder(ListView listView, ICheckerEngine spellChecker, Label status, int guiLanguage,
            String initSuggestionText) {
        this.listView = listView;
        this.guiLanguage = guiLanguage;
        this.spellChecker = spellChecker;
        this.status = status;
        this.initSuggestionText = initSuggestionText;
    }

    /**
     * start changes the list directly, so it belongs on the FX application thread. The join blocks
     * until the previous search finishes, and an interrupt skips the wait.
     */
    public void start() {
        this.listView.getItems().removeAll(this.listView.getItems());
        try {
            if (t != null) {
                t.join();
            }
        }
        catch (InterruptedException e) {
        }
        t = new Thread(this, "thread");
        t.start();
    }

    @Override
    public void run() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                status.setText(CultureText.get("Finding Suggestions...", guiLanguage));
            }
        });
        try {
            // A duplicate-word error gets one fixed suggestion instead of an engine search.
            if (spellChecker != null && spellChecker.getCurrentBadWord() != null && spellChecker.getCurrentBadWord().getReason() == BadWord.REASON_DUPLICATE) {
                s = new Vector();
                s.add("Remove duplicate word");
            } else {
                s = spellChecker.findSuggestions();
            }
            // Results are posted only while this thread is still the one held in t.
            if (t == Thread.currentThread()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        listView.getItems().setAll(s);
                        // A non-empty result selects and focuses the first entry and shows the
                        // initial suggestion text; an empty result shows the no-suggestions
                        // status.
                        if (s.size() > 0) {
                            listView.getSelectionModel().select(0);
                            listView.getFocusModel().focus(0);
                            status.setText(CultureText.get(initSuggestionText, guiLanguage));
                        } else {
                            status.setText(CultureText.get("No Suggestions.", guiLanguage));
                        }
                    }
                });
            }
        }
        catch (NoCurrentBadWordException e) {
            // With no current bad word there is nothing to suggest.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    status.setText(CultureText.get("No Suggestions.", guiLanguage));
                }
            });
        }
    }
}
