/*
 * Shows a small modal confirm or message dialog built from an FXML layout, and reports the user's
 * choice through callbacks rather than a return value. showConfirmDialog loads the layout next to
 * the parent's class and sets the labels and the two buttons for the requested option mode. It
 * wires each button and the window's close box to the yes or no action, then shows the stage
 * without waiting. The parent must be a RapidSpellDialogController, whose stage becomes the
 * dialog's owner.
 */
package com.ralvanix.rapidSpell.desktop.fx;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * A Java Fx implementation of the JOptionPane; to replace the JOptionPane
 * dialogs encountered during a spell check.
 */
public class OptionPaneController implements Initializable {

    @FXML
    public Label title, message;
    @FXML
    public Button button1, button2;
    
    public static int YES_NO_OPTION=1;
    public static int YES_OPTION=2;
    public static int NO_OPTION=3;
    public static int OK_OPTION=4;
    
    Stage stage;
    int optionMode;
    /**
     * Set to YES_OPTION or NO_OPTION by the buttons, but only in YES_NO_OPTION mode.
     */
    int result;
    CountDownLatch latch = null;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }


    public static void showConfirmDialog(final Object parent, String message,String title, int option, final IAction yes, final IAction no,  final IAction cancel) {
        try {
       // The FXML is resolved relative to the parent's class, so OptionPane.fxml must sit in that
       // class's package.
       FXMLLoader fxmlLoader = new FXMLLoader(parent.getClass().getResource("OptionPane.fxml"));
       Pane root = fxmlLoader.load();
      final OptionPaneController controller = fxmlLoader.getController();
      controller.optionMode = option;
      controller.title.setText(title);
      controller.message.setText(message);
      // Any option other than YES_NO_OPTION or OK_OPTION keeps the button texts from the FXML.
      // OK_OPTION hides the first button, leaving the second as the only choice, and it runs the
      // no action.
      if (option == YES_NO_OPTION) {
          controller.button1.setText("Yes");
          controller.button2.setText("No");
      } else if (option == OK_OPTION) {
          controller.button1.setVisible(false);
          controller.button2.setText("Ok");          
      }

          controller.button1.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
                if (controller.optionMode == YES_NO_OPTION) {
                    controller.result = YES_OPTION;
                } 
                // Closing the stage from code does not raise a JavaFX close request, so a button
                // click never also triggers the close-request handler below.
                controller.stage.close();
                if (yes != null) {
                    yes.doAction();
                }
            }
         });
          controller.button2.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
                if (controller.optionMode == YES_NO_OPTION) {
                    controller.result = NO_OPTION;
                } 
                controller.stage.close();
                if (no != null) {
                    no.doAction();
                }
            }
         });
          
// set a new Stage for the Fx dialog
      controller.stage = new Stage();
      controller.stage.setTitle("Spell Check");
      controller.stage.setResizable(false);
      controller.stage.initOwner( ((RapidSpellDialogController)parent).getStage() );
      // Owner and modality must be set before show, because JavaFX rejects both once the window is
      // showing.
      controller.stage.initModality(Modality.APPLICATION_MODAL);
      controller.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override public void handle(WindowEvent we) {
                // The close box counts as No when a no action exists and as Yes otherwise, so a
                // dialog given only a yes action still runs it.
                if (no == null && yes != null) {
                    yes.doAction();                    
                } else if (no != null) {
                    no.doAction();
                }
            }
        });      
      
           Scene scene = new Scene(root);
           controller.stage.setScene(scene);
       // show returns at once, so the caller carries on before the user answers. An IOException
       // while loading leaves no dialog and runs no callback.
       controller.stage.show();     
        } catch(IOException e) {
            
        }
    }
    

}
