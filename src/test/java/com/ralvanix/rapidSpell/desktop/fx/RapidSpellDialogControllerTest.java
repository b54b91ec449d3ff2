/*
 * Drives RapidSpellDialogController on the JavaFX application thread. Each test builds the dialog
 * inside onFx, finds its controls by id in the stage's scene, fires buttons, and waits until the
 * expected word is on show or the stage has closed. The tests cover moving from one area to the
 * next, closing at the end of one area, the word passed to change-all listeners, cancel during the
 * background check, and focus listeners surviving a garbage collection.
 */
package com.ralvanix.rapidSpell.desktop.fx;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.event.SpellCheckListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RapidSpellDialogControllerTest {

    static <T> T onFx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        // The task runs on the FX thread, and get blocks until it finishes, rethrowing any failure
        // wrapped in an ExecutionException.
        Platform.runLater(task);
        return task.get();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times with 50 ms pauses, about 20 seconds, each check run on the FX
        // thread.
        for (int i = 0; i < 400; i++) {
            if (onFx(condition))
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static Callable<Boolean> showing(Scene scene, String word) {
        // The pane shows the word and the first suggestion is selected once a bad word and its
        // suggestions are on show.
        return () -> word.equals(((TextArea) scene.lookup("#queryWordPane")).getText())
                && ((ListView) scene.lookup("#suggestionsList")).getSelectionModel().getSelectedIndex() == 0;
    }

    @BeforeAll
    static void startFx() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // and the catch lets the test go on in that case.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Without this, the FX runtime would exit when a test closes the last stage, and later
        // tests could no longer run on it.
        Platform.setImplicitExit(false);
    }

    @Test
    void checksTwoAreasOneAfterTheOther() throws Exception {
        TextArea first = onFx(() -> new TextArea("Some freind here."));
        TextArea second = onFx(() -> new TextArea("More errars."));
        RapidSpellDialogController dialog = onFx(() -> {
            RapidSpellDialogController d = RapidSpellDialogController.create();
            d.setShowFinishedMessageBox(false);
            d.check(List.<TextInputControl>of(first, second));
            return d;
        });
        Scene scene = dialog.getStage().getScene();
        waitFor("freind", showing(scene, "freind"));
        assertEquals("friend", onFx(() -> ((ListView) scene.lookup("#suggestionsList")).getItems().get(0)));

        onFx(() -> { ((Button) scene.lookup("#changeButton")).fire(); return null; });
        waitFor("errars", showing(scene, "errars"));
        // The change is applied to the first area before the dialog moves on to the second.
        assertEquals("Some friend here.", onFx(first::getText));

        onFx(() -> { ((Button) scene.lookup("#cancelButton")).fire(); return null; });
        waitFor("closed", () -> !dialog.getStage().isShowing());
        // Cancel closes the dialog without touching the second area.
        assertEquals("More errars.", onFx(second::getText));
    }

    @Test
    void checksOneAreaAndClosesAtItsEnd() throws Exception {
        TextArea area = onFx(() -> new TextArea("Some freind here."));
        RapidSpellDialogController dialog = onFx(() -> {
            RapidSpellDialogController d = RapidSpellDialogController.create();
            d.setShowFinishedMessageBox(false);
            d.check(area);
            return d;
        });
        Scene scene = dialog.getStage().getScene();
        waitFor("freind", showing(scene, "freind"));

        onFx(() -> { ((Button) scene.lookup("#changeButton")).fire(); return null; });
        // Changing the only bad word ends the check and closes the stage.
        waitFor("closed", () -> !dialog.getStage().isShowing());
        assertEquals("Some friend here.", onFx(area::getText));
    }

    @Test
    void changeAllTellsListenersTheWord() throws Exception {
        TextArea area = onFx(() -> new TextArea("Some freind and freind here."));
        BadWord[] changed = new BadWord[1];
        SpellCheckListener listener = (SpellCheckListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { SpellCheckListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("spellCheckChangeAll"))
                        changed[0] = (BadWord) args[1];
                    return null;
                });
        RapidSpellDialogController dialog = onFx(() -> {
            RapidSpellDialogController d = RapidSpellDialogController.create();
            d.setShowFinishedMessageBox(false);
            d.addSpellCheckListener(listener);
            d.check(area);
            return d;
        });
        Scene scene = dialog.getStage().getScene();
        waitFor("freind", showing(scene, "freind"));
        onFx(() -> { ((Button) scene.lookup("#changeAllButton")).fire(); return null; });
        waitFor("closed", () -> !dialog.getStage().isShowing());
        assertEquals("Some friend and friend here.", onFx(area::getText));
        // Listeners get the misspelling, not its replacement.
        assertEquals("freind", changed[0].getWord());
    }

    @Test
    void cancelDuringTheBackgroundCheckEndsItOnce() throws Exception {
        TextArea area = onFx(() -> new TextArea("Some freind here."));
        RapidSpellDialogController dialog = onFx(() -> {
            RapidSpellDialogController d = RapidSpellDialogController.create();
            d.check(area);
            ((Button) d.getStage().getScene().lookup("#cancelButton")).fire();
            return d;
        });
        // the background check ends after its 600 ms pause
        Thread.sleep(2000);
        // textAreaPtr at 1 is what the test takes as the check having ended once.
        assertEquals(1, (int) onFx(() -> dialog.textAreaPtr));
    }

    @Test
    void focusListenersOutliveAGarbageCollection() throws Exception {
        TextArea area = onFx(() -> new TextArea("Some freind here."));
        RapidSpellDialogController dialog = onFx(() -> {
            RapidSpellDialogController d = RapidSpellDialogController.create();
            d.setShowFinishedMessageBox(false);
            d.check(List.<TextInputControl>of(area));
            return d;
        });
        waitFor("freind", showing(dialog.getStage().getScene(), "freind"));
        // System.gc only requests a collection, so passing does not prove that one ran.
        System.gc();
        assertFalse(dialog.focusChangeListener_TextComponent.wasGarbageCollected());
        assertFalse(dialog.focusChangeListener_QueryPane.wasGarbageCollected());
        onFx(() -> { ((Button) dialog.getStage().getScene().lookup("#cancelButton")).fire(); return null; });
    }
}
