package com.ralvanix.rapidSpell.desktop.fx;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the JavaFX example: two text areas and a button that checks them.
 */
public class Example extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        stage.setTitle("Spell");
        // The root comes from MainStage.fxml, resolved next to this class in its package.
        stage.setScene(new Scene(FXMLLoader.load(Example.class.getResource("MainStage.fxml"))));
        stage.show();
    }

    public static void main(String[] args) {
        // launch creates the application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }
}
