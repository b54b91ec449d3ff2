/*
 * Translates a fixed set of English window texts. Each row of TEXTS holds one text in English,
 * French, German and Italian, and INDEX maps the English text to its row once, when the class
 * loads. get picks the column as language - 10001.
 */
package com.ralvanix.rapidSpell;

import java.util.HashMap;

/**
 * The texts of the spell check windows in the GUI languages: 10001 English, 10002 French,
 * 10003 German, 10004 Italian.
 */
public class CultureText
{
    /**
     * Each row needs all four columns in this order, since get indexes a row by language with no
     * length check.
     */
    static final String[][] TEXTS = {
        // English, French, German, Italian
        {"Spelling", "Orthographe", "Rechtschreibung", "Ortografia"},
        {"Ignore", "Ignorer", "Ignorieren", "Ignora"},
        {"Ignore All", "Ignorer tout", "Alle ignorieren", "Ignora tutto"},
        {"Add", "Ajouter", "Hinzufügen", "Aggiungi"},
        {"Change", "Remplacer", "Ändern", "Cambia"},
        {"Change All", "Remplacer tout", "Alle ändern", "Cambia tutto"},
        {"Undo", "Annuler", "Rückgängig", "Annulla"},
        {"Cancel", "Fermer", "Abbrechen", "Chiudi"},
        {"Find Suggestions?", "Chercher des suggestions ?", "Vorschläge suchen?", "Cercare suggerimenti?"},
        {"Not in Dictionary:", "Absent du dictionnaire :", "Nicht im Wörterbuch:", "Non nel dizionario:"},
        {"Suggestions:", "Suggestions :", "Vorschläge:", "Suggerimenti:"},
        {"Checking Document...", "Vérification du document...", "Dokument wird geprüft...", "Controllo del documento..."},
        {"Finding Suggestions...", "Recherche de suggestions...", "Vorschläge werden gesucht...", "Ricerca dei suggerimenti..."},
        {"No Suggestions.", "Aucune suggestion.", "Keine Vorschläge.", "Nessun suggerimento."},
        {"Resume", "Reprendre", "Fortsetzen", "Riprendi"},
        {"The spelling check is complete.", "La vérification orthographique est terminée.",
            "Die Rechtschreibprüfung ist abgeschlossen.", "Il controllo ortografico è terminato."},
        {"Finished Checking Selection", "Vérification de la sélection terminée",
            "Prüfung der Auswahl abgeschlossen", "Controllo della selezione terminato"},
        {"Finished checking selection, would you like to check the rest of the text?",
            "La sélection est vérifiée. Voulez-vous vérifier le reste du texte ?",
            "Die Auswahl ist geprüft. Möchten Sie den Rest des Textes prüfen?",
            "La selezione è stata controllata. Controllare il resto del testo?"},
    };

    /**
     * Raw map from column 0 to the whole row. If an English text appeared twice, only the later
     * row could be reached.
     */
    static final HashMap INDEX = new HashMap();

    static {
        for (int i = 0; i < TEXTS.length; i++)
            INDEX.put(TEXTS[i][0], TEXTS[i]);
    }

    /**
     * The English text in the given language; an unknown text or language gives the text back.
     */
    public static String get(String text, int language)
    {
        String[] row = (String[]) INDEX.get(text);
        // get("Cancel", 10002) finds the row and returns column 10002 - 10001 = 1, the French
        // text. Language 10005 fails the range test, so "Cancel" comes back unchanged.
        if (row == null || language < 10001 || language > 10004)
            return text;
        return row[language - 10001];
    }
}
