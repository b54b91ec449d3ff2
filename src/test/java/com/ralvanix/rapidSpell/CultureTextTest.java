/*
 * Checks CultureText.get: a known text comes back translated for some numbers and unchanged for
 * 10001, and a text with no entry, or a number with no translation, comes back as given.
 */
package com.ralvanix.rapidSpell;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CultureTextTest {

    @Test
    void translatesKnownTextsAndGivesOthersBack() {
        assertEquals("Ignore All", CultureText.get("Ignore All", 10001));
        assertEquals("Ignorer tout", CultureText.get("Ignore All", 10002));
        assertEquals("Alle ignorieren", CultureText.get("Ignore All", 10003));
        assertEquals("Ignora tutto", CultureText.get("Ignore All", 10004));
        assertEquals("Ajouter", CultureText.get("Ajouter", 10002));
        assertEquals("Cancel", CultureText.get("Cancel", 10009));
    }
}
