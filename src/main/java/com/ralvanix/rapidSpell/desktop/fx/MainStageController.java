/*
 * Handles the main window's button by spell checking two text areas in one dialog session.
 */
package com.ralvanix.rapidSpell.desktop.fx;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseEvent;

public class MainStageController implements Initializable {

    @FXML
    TextArea textArea, textArea2;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Spell checks both text areas in a dialog.
     */
    @FXML
    public void handleButtonAction(MouseEvent event) {

        // Both areas go to a single check call, textArea before textArea2. If the dialog cannot be
        // created, the IOException is only printed and nothing is checked.
        List<TextInputControl> textAreas = new ArrayList();
        textAreas.add(textArea);
        textAreas.add(textArea2);

        RapidSpellDialogController rsd;
        try {
            rsd = RapidSpellDialogController.create();
            rsd.check(textAreas);
        } catch (IOException ex) {
            ex.printStackTrace();
        }


    }
}
