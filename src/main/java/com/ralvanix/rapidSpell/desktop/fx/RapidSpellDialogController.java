package com.ralvanix.rapidSpell.desktop.fx;

import com.ralvanix.rapidSpell.AdvancedTextBoundary;
import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.CultureText;
import com.ralvanix.rapidSpell.ICheckerEngine;
import com.ralvanix.rapidSpell.NoCurrentBadWordException;
import com.ralvanix.rapidSpell.RapidSpellChecker;
import com.ralvanix.rapidSpell.desktop.UndoManager;
import com.ralvanix.rapidSpell.desktop.UndoableOperation;
import com.ralvanix.rapidSpell.event.SpellCheckEvent;
import com.ralvanix.rapidSpell.event.SpellCheckListener;
import com.ralvanix.rapidSpell.event.UndoEventListener;
import com.ralvanix.rapidSpell.event.WordActionListener;
import com.ralvanix.rapidSpell.event.WordAddedEventArgs;
import com.ralvanix.rapidSpell.event.WordChangedEventArgs;
import com.ralvanix.rapidSpell.event.WordIgnoredEventArgs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * RapidSpellDialog is a dialog for Spell Check.
 * 
 */
public class RapidSpellDialogController implements Initializable, Runnable, UndoEventListener {

	@FXML
	private Button ignoreButton, ignoreAllButton, addButton, changeButton, changeAllButton, undoButton, cancelButton;
	@FXML
	private Label notInDictionaryLabel, suggestionsLabel;
	@FXML
	private TextArea queryWordPane;
	@FXML
	private ListView suggestionsList;

	@FXML
	private void handleButtonAction(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			cancelled = true;
			disposeAtEnd = true;
			end();
		}
		if (e.getSource() == changeButton) {
			changeWord();
		}
		if (e.getSource() == changeAllButton) {
			changeAll();
		}
		if (e.getSource() == ignoreButton) {
			if (active) {
				ignore();
			} else {
				setEnterState();
				activate();
			}
		}
		if (e.getSource() == addButton) {
			addWord();
		}
		if (e.getSource() == ignoreAllButton) {
			ignoreAll();
		}
		if (e.getSource() == undoButton) {
			undo();
		}
	}

	ArrayList<ChangeAllOperation> changeAllOperations = new ArrayList<ChangeAllOperation>();
	ArrayList ignoreOnceBadWords;
	Stage stage;
	List<TextInputControl> textAreas;
	int textAreaPtr;

	class ChangeAllOperation {
		public String error, replacement;

		public ChangeAllOperation(String replacement, String error) {
			this.error = error;
			this.replacement = replacement;
		}
	}

	/**
	 * Sets BadWords that should be ignored once in this particular method
	 * call, (once when spell check invoked).
	 * 
	 * @param value
	 */
	public void setIgnoreOnceBadWords(ArrayList value) {
		ignoreOnceBadWords = value;
	}

	public void initialize(URL url, ResourceBundle rb) {
		init();
	}

	/**
	 * Loads the FXML, attaches a new Stage, and makes closing the window behave like Cancel. The
	 * checker engine is configured here and again in init. Both casts assume the default
	 * RapidSpellChecker engine.
	 */
	public static RapidSpellDialogController create() throws IOException {
		FXMLLoader fxmlLoader = new FXMLLoader(RapidSpellDialogController.class.getResource("RapidSpellDialog.fxml"));

		Pane root = fxmlLoader.load();

		RapidSpellDialogController controller = fxmlLoader.getController();

		Stage stage = new Stage();

		stage.setTitle("Spell Check");

		Scene scene = new Scene(root);

		controller.stage = stage;
		controller.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent we) {
				controller.cancelled = true;
				controller.disposeAtEnd = true;
				controller.end();
			}
		});
		controller.setIgnoreURLsAndEmailAddresses(true);
		controller.setIncludeUserDictionaryInSuggestions(true);

		controller.getCheckerEngine().setConsiderationRange(5000);
		((RapidSpellChecker) controller.getCheckerEngine()).setFindCapitalizedSuggestions(true);
		((RapidSpellChecker) controller.getCheckerEngine()).setMaximumAnagramLength(5);

		stage.setScene(scene);
		return controller;
	}

	/**
	 * Spell check multiple TextInputControl instances, one after another,
	 * starting with the first in the list.
	 * 
	 * @param textAreas
	 */
	public void check(List<TextInputControl> textAreas) {
		this.textAreas = textAreas;
		textAreaPtr = 0;
		check(textAreas.get(textAreaPtr), false);
	}

	/**
	 * Gets the dialog Stage.
	 * @return
	 */
	public Stage getStage() {
		return stage;
	}

	int guiLanguage = 10001;
	protected ICheckerEngine theSpellChecker = new RapidSpellChecker();
	protected WeakReference theTextComponentRef;
	private boolean active;
	private boolean checkingSelection;

	/**
	 * Returns null once the weak reference has been cleared or was never set.
	 */
	protected TextInputControl theTextComponent() {
		try {
			if (theTextComponentRef == null)
				return null;
			return (TextInputControl) theTextComponentRef.get();
		} catch (Exception e) {
			return null;
		}
	}

	protected boolean findSuggestions = true;
	private boolean wrapped;
	private BadWord theBadWord;
	private AdvancedTextBoundary wordIt = new AdvancedTextBoundary();
	public static int PHONETIC_SUGGESTIONS = 1, HASHING_SUGGESTIONS = 2;
	private int fromPosition, toPosition, subFromPosition, subToPosition;
	private SuggestionFinder suggestionFinder;
	private Thread preCheckThread;
	boolean showMessageBoxAtEnd = true;
	ArrayList spellCheckListeners = new ArrayList(2);
	boolean cancelled = false;
	public boolean disposeAtEnd = true;
	boolean evalMessageBoxHasntBeenShown = true;
	boolean running = false;
	String textToCheck = "", initIgnoreText, initSuggestionText, initNotInDictionaryText;

	void init() {
		theSpellChecker.setMaximumAnagramLength(5);
		theSpellChecker.setConsiderationRange(5000);
		((RapidSpellChecker) theSpellChecker).setFindCapitalizedSuggestions(true);

		try {
			initIgnoreText = ignoreButton.getText();
			initSuggestionText = suggestionsLabel.getText();
			initNotInDictionaryText = notInDictionaryLabel.getText();
		} catch (Exception e) {
			e.printStackTrace();
			dispose();
		}
	}

	public void bufferEmptied(EventObject e) {
		undoButton.setDisable(true);
	}

	public void bufferAddedTo(EventObject e) {
		undoButton.setDisable(false);
	}

	public void check() throws Exception {
		check(false);
	}

	/**
	 * Starts the spell check (must call setTextInputControlToCheck() first).
	 * 
	 */
	void check(boolean cancelled) throws Exception {
		if (theTextComponent() == null)
			throw new Exception("Use setTextInputControlToCheck() before calling check().");

		Key.init();
		if ((Key.ver).equals("evaluation") && evalMessageBoxHasntBeenShown) {
			OptionPaneController.showConfirmDialog(this, "Welcome to the Ralvanix RapidSpell Evaluation.", "Evaluation", OptionPaneController.OK_OPTION, null, null, null);
			evalMessageBoxHasntBeenShown = false;
		}
		if (textAreas != null && textAreas.size() > 1)
			theTextComponent().positionCaret(0);
		removeListeners();
		addListeners();

		wrapped = false;
		this.cancelled = cancelled;
		suggestionFinder = new SuggestionFinder(suggestionsList, theSpellChecker, suggestionsLabel, guiLanguage, initSuggestionText);
		setEnterState();
		activate();
		fireSpellCheckStarted();

		if (textAreaPtr == 0) {
			stage.setResizable(false);
			stage.show();

		}

	}

	public void check(TextInputControl textComponent) throws NullPointerException {
		check(textComponent, false);

	}


	/**
	 * Any failure in check is rethrown as NullPointerException, including failures that do not
	 * come from a null control.
	 */
	void check(TextInputControl textComponent, boolean cancelled) throws NullPointerException {
		setTextInputControlToCheck(textComponent);
		try {
			check(cancelled);
		} catch (Exception e) {
			throw new NullPointerException("Null TextInputControl set to check.");
		}
	}

	/**
	 * Was spell check cancelled by the user? (Obviously only relevant once
	 * check method has already been called
	 * 
	 * @return boolean
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public void setShowFinishedMessageBox(boolean b) {
		showMessageBoxAtEnd = b;
	}

	public boolean isShowFinishedMessageBox() {
		return showMessageBoxAtEnd;
	}

	/**
	 * Weak wrappers, so the registered properties do not keep the controller reachable. The
	 * controller holds their inner listeners, so they live as long as it does.
	 */
	ChangeListener<Boolean> queryPaneFocusListener = new ChangeListener<Boolean>() {
		public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
			if (newPropertyValue) {//focus gained
				suggestionsList.getSelectionModel().clearSelection();
			}
		}
	};
	WeakChangeListener<Boolean> focusChangeListener_QueryPane = new WeakChangeListener(queryPaneFocusListener);
	ChangeListener<Boolean> textComponentFocusListener = new ChangeListener<Boolean>() {
		public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
			if (newPropertyValue) {//focus gained
				deactivate();
			}
		}
	};
	WeakChangeListener<Boolean> focusChangeListener_TextComponent = new WeakChangeListener(textComponentFocusListener);

	/**
	 * Null clears the target. Otherwise the focus listener is attached, and by default the range
	 * end is the end of the text.
	 */
	public void setTextInputControlToCheck(TextInputControl textComponent) {
		if (textComponent == null)
			theTextComponentRef = null;
		else {
			theTextComponentRef = new WeakReference(textComponent);
			theTextComponent().focusedProperty().addListener(focusChangeListener_TextComponent);
			toPosition = getPlainText(theTextComponent()).length();
			wrapped = false;
		}
	}

	/**
	 * Sets the User Dictionary file.
	 * 
	 * @param userDictionaryFile
	 */
	public void setUserDictionaryFile(File userDictionaryFile) throws NullPointerException {
		if (userDictionaryFile == null)
			throw new NullPointerException("Null File passed to setUserDictionaryFile(File userDictionaryFile) - ensure userDictionaryFile parameter is not null.");
		theSpellChecker.setUserDictionary(userDictionaryFile);
		if (theSpellChecker.getUserDictionary() != null && theSpellChecker.getUserDictionary().isValid())
			addButton.setVisible(true);
		if (active)
			addButton.setDisable(false);
	}

	/**
	 * Gets the path to where the Rapid Spell dictionaries are located. 
	 *
	 * @return String
	 */
	public String getDictFilePath() {
		return theSpellChecker.getDictFilePath();
	}

	/**
	 * Sets where Rapid Spell should look for the dictionaries (and 
	 * configuration files) needed for it to work. 
	 *
	 * @param value String
	 */
	public void setDictFilePath(String value) {
		theSpellChecker.setDictFilePath(value);
	}

	/**
	 * Do you want the spell checker to thoroughly check compound words
	 * (e.g., text-wrap, Madison-Avenue)?
	 * 
	 * @return true if compound words should be checked thoroughly
	 */
	public boolean getCheckCompoundWords() {
		return theSpellChecker.getCheckCompoundWords();
	}

	/**
	 * Set whether the spell checker should thoroughly check compound words
	 * (e.g., text-wrap, Madison-Avenue)
	 * 
	 * @param value Set to true if compound words should be checked thoroughly
	 */
	public void setCheckCompoundWords(boolean value) {
		theSpellChecker.setCheckCompoundWords(value);
	}

	/**
	 * Should suggestions be given for misspelled words which are formed by
	 * adding a space (e.g., everyday -> every day, anyones -> any ones)?
	 * 
	 * @return true if split suggestions should be given
	 */
	public boolean getSuggestSplitWords() {
		return theSpellChecker.getSuggestSplitWords();
	}

	/**
	 * Set whether suggestions should be given for misspelled words which are
	 * formed by adding a space (e.g., everyday -> every day, anyones -> any ones)
	 * 
	 * @param value 
	 * Set to true if split suggestions should be given
	 */
	public void setSuggestSplitWords(boolean value) {
		theSpellChecker.setSuggestSplitWords(value);
	}

	/**
	 * Should words that contain digits be ignored?
	 * e.g. if true, "tw3ants" would be considered OK, as it contains digits.
	 * 
	 * @return true if words with digits are ignored
	 */
	public boolean getIgnoreWordsWithDigits() {
		return theSpellChecker.getIgnoreWordsWithDigits();
	}

	/**
	 * Set whether the spell checker should ignore words that contain digits.
	 * e.g. if true, "tw3p" would be considered OK, as it contains digits.
	 * 
	 * @param value 
	 *            Set to true if words with digits shouldn't be highlighted
	 */
	public void setIgnoreWordsWithDigits(boolean value) {
		theSpellChecker.setIgnoreWordsWithDigits(value);
	}

	/**
	 * Set the instance of ICheckerEngine to use.  Use this if you would like RapidSpell
	 * to use a checker engine configured from a previous use of RapidSpell, or if you
	 * have your own implementation of a checker engine
	 * 
	 * @param value
	 */
	public void setCheckerEngine(ICheckerEngine value) {
		theSpellChecker = value;
	}

	/**
	 * Returns the instance of ICheckerEngine being used.
	 * 
	 * @return ICheckerEngine
	 */
	public ICheckerEngine getCheckerEngine() {
		return theSpellChecker;
	}

	/**
	 * Sets and gets the suggestions method (PHONETIC or HASHING)
	 */
	public void setSuggestionsMethod(int method) {
		if (method == PHONETIC_SUGGESTIONS)
			theSpellChecker.setSuggestionsMethod(RapidSpellChecker.PHONETIC_SUGGESTIONS);
		else
			theSpellChecker.setSuggestionsMethod(RapidSpellChecker.HASHING_SUGGESTIONS);
	}

	public int getSuggestionsMethod() {
		if (theSpellChecker.getSuggestionsMethod() == RapidSpellChecker.PHONETIC_SUGGESTIONS)
			return PHONETIC_SUGGESTIONS;
		else
			return HASHING_SUGGESTIONS;
	}

	/**
	 * Set whether Rapid Spell should return true for hyphenated words if all of the
	 * words separated by hyphens are valid.
	 * 
	 * @param f boolean
	 */
	public void setSeparateHyphenWords(boolean f) {
		// Kept in step with wordIt, because changeWrappedWords and the caret helpers split words
		// themselves.
		theSpellChecker.setSeparateHyphenWords(f);
		wordIt.separateHyphenWords = f;
	}

	/**
	 * Return true if Rapid Spell splits hyphenated words (containing
	 * a hyphen, not a dash).
	 * 
	 * @return boolean
	 */
	public boolean getSeparateHyphenWords() {
		return wordIt.separateHyphenWords;
	}

	/**
	 * Returns whether Rapid Spell ignores XML elements when considering
	 * misspellings.
	 * 
	 * E.g., if this is true, "body" within <body> would not be highlighted
	 * as a misspelling.
	 * 
	 * @return boolean
	 */
	public boolean getIgnoreXML() {
		return theSpellChecker.getIgnoreXML();
	}

	/**
	 * Set whether Rapid Spell should ignore XML elements when considering
	 * misspellings.
	 * 
	 * E.g., if this is true, "body" within <body> would not be highlighted
	 * as a misspelling.
	 * 
	 * @param value boolean
	 */
	public void setIgnoreXML(boolean value) {
		theSpellChecker.setIgnoreXML(value);
		wordIt.ignoreXML = value;
	}

	/**
	 * Return true if Rapid Spell checks hyphenated text.
	 * 
	 * @return boolean
	 */
	public boolean getLookIntoHyphenatedText() {
		return theSpellChecker.getLookIntoHyphenatedText();
	}

	/**
	 * Set whether Rapid Spell should check hyphenated text.
	 * 
	 * @param value boolean
	 */
	public void setLookIntoHyphenatedText(boolean value) {
		theSpellChecker.setLookIntoHyphenatedText(value);
	}

	/**
	 * Gets how Rapid Spell breaks text into words and sentences.
	 * 
	 * @return one of the AdvancedTextBoundary static fields, e.g. AdvancedTextBoundary.CHINESE
	 */
	public int getLanguageParser() {
		return wordIt.languageParsing;
	}

	/**
	 * Sets the language parser used by Rapid Spell.  The language parser is how the
	 * text being spell checked is broken into words and sentences.
	 * 
	 * Use the AdvancedTextBoundary.* constants, e.g.: 							
	 * 	    AdvancedTextBoundary.CHINESE, <br>
	 * 		AdvancedTextBoundary.JAPANESE <br>
	 * 		AdvancedTextBoundary.KOREAN <br>
	 * 		AdvancedTextBoundary.THAI <br>
	 * 		AdvancedTextBoundary.ENGLISH <br>
	 * 
	 * @param language
	 */
	public void setLanguageParser(int language) {
		// Also sets wordIt's parser, so local word splitting matches the checker.
		wordIt.languageParsing = language;
		theSpellChecker.setLanguageParser(language);
	}

	/**
	 * Returns the language of the GUI.
	 *
	 * @return int
	 */
	public int getGUILanguage() {
		return guiLanguage;
	}

	/**
	 * Sets the language of the GUI and updates the dialog text.
	 *
	 * @param value int
	 */
	public void setGUILanguage(int value) {
		guiLanguage = value;
		updateUIText();
	}

	private void updateUIText() {
		ignoreButton.setText(CultureText.get("Ignore", guiLanguage));
		ignoreAllButton.setText(CultureText.get("Ignore All", guiLanguage));
		addButton.setText(CultureText.get("Add", guiLanguage));
		changeAllButton.setText(CultureText.get("Change All", guiLanguage));
		cancelButton.setText(CultureText.get("Cancel", guiLanguage));
		changeButton.setText(CultureText.get("Change", guiLanguage));
		undoButton.setText(CultureText.get("Undo", guiLanguage));
		notInDictionaryLabel.setText(CultureText.get("Not in Dictionary:", guiLanguage));
		suggestionsLabel.setText(CultureText.get("Suggestions:", guiLanguage));
		stage.setTitle(CultureText.get("Spelling", guiLanguage));
	}

	/**
	 * Listeners receive a copy shifted to absolute text positions, because the checker reports
	 * positions relative to subFromPosition.
	 */
	private void changeWord() {
		String replacement = makeChange(false);
		fireSpellCheckChange(theBadWord);
		BadWord bw = theBadWord.copy();
		bw.shift(subFromPosition);
		fireWordChanged(new WordChangedEventArgs(false, bw, replacement, getCheckerEngine().getUndoableStatePoint(), null, 0, theTextComponent(), this));
		resume();
	}

	UndoManager undoManager;

	/**
	 * Creates the manager lazily. It registers this controller as an undo listener on every call.
	 */
	UndoManager getUndoManager() {
		if (undoManager == null)
			undoManager = new UndoManager();
		undoManager.addUndoEventListener(this);
		return undoManager;
	}

	public void addWordActionListener(WordActionListener l) {
		if (l == null)
			throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
		synchronized (wordActionListeners) {
			wordActionListeners.add(l);
		}
	}

	public void removeWordActionListener(WordActionListener l) {
		if (l == null)
			throw new NullPointerException("null UndoEventListener passed to removeSpellCheckListener.");
		synchronized (wordActionListeners) {
			wordActionListeners.remove(l);
		}
	}

	ArrayList wordActionListeners = new ArrayList(2);

	/**
	 * Listeners are copied under a lock, so one can remove itself while being notified.
	 */
	private void fireWordChanged(WordChangedEventArgs e) {
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)wordActionListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((WordActionListener)lv.get(i)).wordChanged(e);
	}

	private void fireWordIgnored(WordIgnoredEventArgs e) {
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)wordActionListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((WordActionListener)lv.get(i)).wordIgnored(e);
	}

	private void fireWordAdded(WordAddedEventArgs e) {
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)wordActionListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((WordActionListener)lv.get(i)).wordAdded(e);
	}

	void addListeners() {
		queryWordPane.focusedProperty().addListener(focusChangeListener_QueryPane);
		addWordActionListener(getUndoManager());
	}

	void removeListeners() {
		removeWordActionListener(getUndoManager());
	}

	/**
	 * The undo state is captured before the text changes, so undo can restore it.
	 */
	private void changeAll() {
		BadWord originalBadWord = theBadWord;
		RapidSpellChecker.State state = getCheckerEngine().getUndoableStatePoint();
		String replacement = makeChange();
		// remembered so the change can be applied again when checking restarts
		changeAllOperations.add(new ChangeAllOperation(replacement, theBadWord.getWord()));
		ArrayList changeIndices = new ArrayList();
		int delta = changeAll(replacement, theBadWord.getWord(), changeIndices);
		BadWord bw = originalBadWord.copy();
		bw.shift(subFromPosition);
		fireWordChanged(new WordChangedEventArgs(true, bw, replacement, state, changeIndices, delta, theTextComponent(), this));
		resume();
	}

	/**
	 * Replaces every later occurrence the checker reports, then restores the caret and checker
	 * position. The replacement is then added to the ignore list so it is not flagged again.
	 * changeIndices is null when queued operations are replayed, and then nothing is recorded.
	 * Returns the offset shift caused by replacements made before the start position.
	 */
	int changeAll(String replacement, String misspelling, ArrayList changeIndices) {
		BadWord changedBadWord = theBadWord;
		int beforeChangeAllPos = theTextComponent().getCaretPosition();
		while ((theBadWord = getCheckerEngine().nextBadWord()) != null)
			if (misspelling.equals(theBadWord.getWord())) {
				selectText(theBadWord);
				makeChange(true, replacement, false);
				if (changeIndices != null)
					changeIndices.add(new Integer(theBadWord.getStartPosition()));
			}
		theTextComponent().positionCaret(beforeChangeAllPos);
		// The checker works in offsets relative to the checked substring, so the absolute caret is
		// converted by subtracting subFromPosition.
		theSpellChecker.setPosition(beforeChangeAllPos - subFromPosition);
		theSpellChecker.ignoreAll(replacement);
		fireSpellCheckChangeAll(changedBadWord);
		int delta = 0;
		if (!wrapped)
			delta = changeWrappedWords(replacement, misspelling, changeIndices);
		theTextComponent().positionCaret(beforeChangeAllPos);
		return delta;
	}

	/**
	 * Replaces the misspelling in the text before subFromPosition, which the checker has not yet
	 * reached because checking started at the caret. Runs only before wrapping. Once the checker
	 * has wrapped, that region has already been checked. Each replacement shifts every later
	 * offset, so subFromPosition, subToPosition and toPosition all move by the length difference.
	 * The returned delta is the total shift. Example: replacing "teh" with "the" gives a
	 * difference of 0, while "recieve" with "receive" also gives 0, and "colour" with "color"
	 * gives -1 for each hit.
	 */
	int changeWrappedWords(String replacement, String misspelling, ArrayList changeIndices) {
		if (subFromPosition == 0)
			return 0;
		String scanText = theTextComponent().getText().substring(0, subFromPosition);
		wordIt.setText(scanText);
		int wstart = 0, wend = 0, delta = 0;
		int originalSubFromPosition = subFromPosition;
		while (wend < wordIt.last()) {
			wstart = wend;
			wend = wordIt.following(wend);
			// Only segments that start with a letter or digit are words, so spaces and punctuation
			// between boundaries are skipped.
			if ((wend - wstart) > 0 && Character.isLetterOrDigit(scanText.charAt(wstart))) {
				String word = scanText.substring(wstart, wend);
				if (word.equals(misspelling)) {
					// Recorded relative to the original start, so these indices are negative. Undo
					// uses the sign to tell wrapped changes apart from changes after the start.
					// Adding delta maps each index to its position after the earlier replacements.
					if (changeIndices != null)
						changeIndices.add(new Integer((wstart + delta)
								- originalSubFromPosition));
					// Positions are made relative to subFromPosition because selectText adds it
					// back.
					selectText(new BadWord(word, (wstart - subFromPosition)
							+ delta, (wend - subFromPosition) + delta));
					theTextComponent().replaceSelection(replacement);
					delta += replacement.length() - word.length();
					subToPosition += replacement.length() - word.length();
					subFromPosition += replacement.length() - word.length();
					toPosition += replacement.length() - word.length();
				}
			}
		}
		return delta;
	}

	private void ignore() {
		Object textBox = theTextComponent();
		// The ignored word is given absolute positions, matching the ignore-once list.
		BadWord bw = new BadWord(theBadWord.getWord(), theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition);
		fireWordIgnored(new WordIgnoredEventArgs(false, bw, textBox, getCheckerEngine().getUndoableStatePoint(), this));
		fireSpellCheckIgnore(theBadWord);
		resume();
	}

	/**
	 * Moves the caret, or the selection start, back to the start of its word, unless it is already
	 * on a boundary or at the end of the text.
	 */
	private void moveCaretToWordStart() {
		TextInputControl theTextComponent = theTextComponent();
		wordIt.setText(getPlainText(theTextComponent));
		if (theTextComponent.getSelection().getEnd() == theTextComponent.getSelection().getStart()) {
			if (getPlainText(theTextComponent).length() > theTextComponent.getCaretPosition()
					&& !wordIt.isBoundary(theTextComponent.getCaretPosition()))
				theTextComponent.positionCaret(wordIt.preceding(theTextComponent.getCaretPosition()));
		} else {
			if (getPlainText(theTextComponent).length() > theTextComponent.getSelection().getStart()
					&& !wordIt.isBoundary(theTextComponent.getSelection().getStart()))

				theTextComponent.selectRange(wordIt.preceding(theTextComponent.getSelection().getStart()),
						theTextComponent.getSelection().getEnd());
		}
	}

	private void moveCaretToWordEnd() {
		TextInputControl theTextComponent = theTextComponent();

		theTextComponent.positionCaret(findWordEnd(theTextComponent.getCaretPosition()));
	}

	/**
	 * Returns fromPos unchanged at a boundary or at the end of the text, otherwise the next
	 * boundary.
	 */
	private int findWordEnd(int fromPos) {
		TextInputControl theTextComponent = theTextComponent();

		wordIt.setText(getPlainText(theTextComponent));
		if (getPlainText(theTextComponent).length() > fromPos && !wordIt.isBoundary(fromPos))
			return wordIt.following(fromPos);
		return fromPos;
	}

	/**
	 * Clears the pane and advances to the next bad word. Ignore-once words are skipped by
	 * recursing, which converts relative positions to absolute ones before comparing. A bad word
	 * past subToPosition, or no bad word at all, ends this range, and proceedFromEnd then decides
	 * whether to wrap, offer the rest or finish.
	 */
	private void resume() {
		resetTextComponents();
		if ((theBadWord = theSpellChecker.nextBadWord()) != null) {
			if (badWordIsIgnored(new BadWord(theBadWord.getWord(), theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition()
					+ subFromPosition),
					ignoreOnceBadWords))
				resume();
			else {
				selectText(theBadWord);
				setButtonState(theBadWord.getReason() == BadWord.REASON_DUPLICATE);

				if (theTextComponent().getCaretPosition() <= subToPosition) {
					queryWordPane.setText(theBadWord.getWord());
					ignoreButton.requestFocus();
					if (findSuggestions || theBadWord.getReason() == BadWord.REASON_DUPLICATE)
						suggestionFinder.start();
				} else
					proceedFromEnd();
			}
		} else
			proceedFromEnd();
	}

	/**
	 * Matches by BadWord.equals against the absolute-position list. A null list ignores nothing.
	 */
	static boolean badWordIsIgnored(BadWord theBadWord, ArrayList ignoreOnceBadWords) {

		if (ignoreOnceBadWords == null)
			return false;
		for (int i = 0; i < ignoreOnceBadWords.size(); i++) {
			BadWord bw = (BadWord)ignoreOnceBadWords.get(i);
			if (bw.equals(theBadWord))
				return true;
		}
		return false;
	}

	/**
	 * Removes only the first match. A null list is a no-op.
	 */
	static void unignoreBadWord(BadWord theBadWord, ArrayList ignoreOnceBadWords) {
		if (ignoreOnceBadWords == null)
			return;
		for (int i = 0; i < ignoreOnceBadWords.size(); i++) {
			BadWord bw = (BadWord)ignoreOnceBadWords.get(i);
			if (bw.equals(theBadWord)) {
				ignoreOnceBadWords.remove(i);
				return;
			}
		}
	}

	/**
	 * Duplicate words allow only Ignore and Change. Ignore All, Change All and Add are disabled
	 * for them.
	 */
	void setButtonState(boolean errorIsDuplicateWord) {
		if (errorIsDuplicateWord) {
			ignoreAllButton.setDisable(true);
			changeAllButton.setDisable(true);
			addButton.setDisable(true);
		} else {
			ignoreAllButton.setDisable(false);
			changeAllButton.setDisable(false);
			addButton.setDisable(!shouldEnableAddButton());
		}
	}

	/**
	 * When a selection was checked, this offers to check from the end of the selection to the end
	 * of the text. toPosition becomes the old selection start, so a later wrap covers the text up
	 * to it. Otherwise the first pass wraps once to the start, and the second pass ends.
	 */
	private void proceedFromEnd() {
		final TextInputControl theTextComponent = theTextComponent();
		if (checkingSelection) {
			OptionPaneController.showConfirmDialog(this,
					CultureText.get("Finished checking selection, would you like to check the rest of the text?", guiLanguage),
					CultureText.get("Finished Checking Selection", guiLanguage),
					OptionPaneController.YES_NO_OPTION, new IAction() {

				public void doAction() {
					int oldFromPosition = fromPosition;
					moveCaretToWordEnd();
					fromPosition = theTextComponent.getCaretPosition();
					toPosition = oldFromPosition;
					subFromPosition = fromPosition;
					subToPosition = getPlainText(theTextComponent).length();
					wrapped = false;
					checkingSelection = false;
					theTextComponent.positionCaret(fromPosition);

					try {
						getCheckerEngine().check(getPlainText(theTextComponent)
								.substring(subFromPosition, subToPosition));
						resume();
					} catch (Exception e) {
						end();
					}
				}
			}, new IAction() {
				public void doAction() {
					end();
				}
			}, null);
		} else if (!wrapped)
			wrap();
		else
			end();
	}

	/**
	 * The second pass checks 0..toPosition, which is the text before where the first pass began.
	 */
	private void wrap() {
		wrapped = true;
		subFromPosition = 0;
		subToPosition = toPosition;
		theSpellChecker.check(getPlainText(theTextComponent()).substring(subFromPosition, subToPosition));
		resume();
	}

	private void ignoreAll() {
		theSpellChecker.ignoreAll(theBadWord.getWord());
		Object textBox = theTextComponent();
		BadWord bw = theBadWord.copy();
		bw.shift(subFromPosition);
		fireWordIgnored(new WordIgnoredEventArgs(true, bw, textBox, getCheckerEngine().getUndoableStatePoint(), this));
		fireSpellCheckIgnoreAll(theBadWord);
		resume();
	}

	private void addWord() {
		theSpellChecker.addWord(theBadWord.getWord());
		BadWord bw = theBadWord.copy();
		bw.shift(subFromPosition);
		fireWordAdded(new WordAddedEventArgs(bw, getCheckerEngine().getUndoableStatePoint(), theTextComponent(), this));
		fireSpellCheckAdd(theBadWord);
		resume();
	}

	/**
	 * Finishes one text control and moves textAreaPtr to the next. The caret is clamped to the
	 * text length, because edits may have shortened the text. The completion message appears only
	 * after the last control, and only when the check was not cancelled. If more controls remain,
	 * checking restarts on the next one at offset 0 with the same cancelled flag.
	 */
	private void end() {
		textAreaPtr++;
		TextInputControl theTextComponent = theTextComponent();
		removeListeners();
		if (theTextComponent != null)
			theTextComponent.focusedProperty().removeListener(focusChangeListener_TextComponent);
		running = false;
		active = true;
		if (theTextComponent != null)
			theTextComponent.selectRange(theTextComponent.getSelection().getEnd(), theTextComponent.getSelection().getEnd());
		if (toPosition > getPlainText(theTextComponent).length())
			toPosition = getPlainText(theTextComponent).length();
		if (theTextComponent != null)
			theTextComponent.positionCaret(toPosition);
		// The stage closes when disposing at the end after the last control, and again in the else
		// branch below.
		if (disposeAtEnd && (textAreas == null || textAreaPtr >= textAreas.size()))
			dispose();
		if (showMessageBoxAtEnd && !cancelled && (textAreas == null || textAreaPtr == textAreas.size()))
			OptionPaneController.showConfirmDialog(this, CultureText.get("The spelling check is complete.", guiLanguage),
					CultureText.get("Spelling", guiLanguage), OptionPaneController.OK_OPTION, null, null, null);
		resetTextComponents();
		theTextComponent = null;
		theTextComponentRef = null;
		suggestionFinder = null;
		fireSpellCheckFinished();
		if (textAreas != null && textAreaPtr < textAreas.size()) {
			textAreas.get(textAreaPtr).selectRange(0, 0);
			check(textAreas.get(textAreaPtr), cancelled);

		} else if (disposeAtEnd)
			dispose();
	}

	public void dispose() {
		setTextInputControlToCheck(null);
		if (theSpellChecker instanceof RapidSpellChecker)
			((RapidSpellChecker)theSpellChecker).dispose();
		Stage stage = (Stage)cancelButton.getScene().getWindow();
		stage.close();
	}

	/**
	 * Disables the controls and starts the preCheckThread, which checks the
	 * text off the UI thread.
	 */
	private void activate() {
		active = true;
		notInDictionaryLabel.setText(CultureText.get("Checking Document...", guiLanguage));
		ignoreButton.setDisable(true);
		changeButton.setDisable(true);
		// Action buttons stay disabled until the background check finishes, because the checker
		// state is incomplete until then.
		changeAllButton.setDisable(true);
		addButton.setDisable(true);
		ignoreAllButton.setDisable(true);
		undoButton.setDisable(false);
		undoManager.reset();
		preCheckThread = new Thread(this, "preCheckThread");
		preCheckThread.start();
	}

	protected boolean shouldEnableAddButton() {
		return theSpellChecker.getUserDictionary() != null && theSpellChecker.getUserDictionary().isValid();
	}

	/**
	 * Re-applies queued change-all replacements before resuming, so words changed with Change All
	 * in an earlier pass are changed again. When cancelled, the queue is still applied and then
	 * the check ends. A Cancel or close during the background check has already ended it.
	 */
	private void endActivation() {
		if (theTextComponent() == null)
			return;
		if (!cancelled) {
			ignoreButton.setDisable(false);
			notInDictionaryLabel.setText(CultureText.get(initNotInDictionaryText, guiLanguage));
			changeButton.setDisable(false);
			changeAllButton.setDisable(false);
			addButton.setDisable(!shouldEnableAddButton());
			addButton.setVisible(shouldEnableAddButton());
			ignoreAllButton.setDisable(false);

			ignoreButton.setText(CultureText.get(initIgnoreText, guiLanguage));
			running = true;
			executeQueuedChangeAllOperations();
			resume();

		} else {
			executeQueuedChangeAllOperations();
			end();
		}
	}

	void executeQueuedChangeAllOperations() {
		for (int i = 0; i < changeAllOperations.size(); i++)
			changeAll(changeAllOperations.get(i).replacement, changeAllOperations.get(i).error, null);
	}

	/**
	 * Called when the checked control gains focus, so the user can edit. Ignore becomes Resume,
	 * and pressing it re-enters the state and re-activates.
	 */
	private void deactivate() {
		active = false;
		changeButton.setDisable(true);
		changeAllButton.setDisable(true);
		addButton.setDisable(true);
		ignoreAllButton.setDisable(true);
		undoButton.setDisable(true);
		ignoreButton.setText(CultureText.get("Resume", guiLanguage));
		resetTextComponents();
		theTextComponent().selectRange(theTextComponent().getSelection().getStart(), theTextComponent().getSelection().getStart());
	}

	public void setIncludeUserDictionaryInSuggestions(boolean v) {
		theSpellChecker.setIncludeUserDictionaryInSuggestions(v);
	}

	public boolean getIncludeUserDictionaryInSuggestions() {
		return theSpellChecker.getIncludeUserDictionaryInSuggestions();
	}

	public void setIgnoreCapitalizedWords(boolean v) {
		theSpellChecker.setIgnoreCapitalizedWords(v);
	}

	public boolean getIgnoreCapitalizedWords() {
		return theSpellChecker.getIgnoreCapitalizedWords();
	}

	/**
	 * Returns true if Rapid Spell should ignore URL and email text.  For example,
	 * if this value is true Rapid Spell will not check 'www.sample.example' or
	 * 'someone@sample.example'.
	 * 
	 */
	public boolean getIgnoreURLsAndEmailAddresses() {
		return theSpellChecker.getIgnoreURLsAndEmailAddresses();
	}

	/**
	 * Set whether Rapid Spell should ignore URL and email text.  For example,
	 * if this value is true Rapid Spell will not check 'www.sample.example' or
	 * 'someone@sample.example'.
	 * 
	 * @param value boolean
	 */
	public void setIgnoreURLsAndEmailAddresses(boolean value) {
		theSpellChecker.setIgnoreURLsAndEmailAddresses(value);
	}

	/**
	 * If true, Rapid Spell will take measures to ensure accurate
	 * sentence and word splitting for Chinese, Japanese, Thai and Korean. 
	 * 
	 * @return boolean
	 */
	public boolean getV2Parser() {
		return theSpellChecker.getV2Parser();
	}

	/**
	 * If true, Rapid Spell will take measures to ensure accurate
	 * sentence and word splitting for Chinese, Japanese, Thai and Korean. 
	 * 
	 * @param value boolean
	 */
	public void setV2Parser(boolean value) {
		theSpellChecker.setV2Parser(value);
	}

	/**
	 * Registers a SpellCheckListener
	 * 
	 * @param l
	 *            SpellCheckListener
	 */
	public void addSpellCheckListener(SpellCheckListener l) {
		if (l == null)
			throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
		synchronized (spellCheckListeners) {
			spellCheckListeners.add(l);
		}
	}

	/**
	 * Unregisters a SpellCheckListener
	 * 
	 * @param l
	 *            SpellCheckListener
	 * 
	 */
	public void removeSpellCheckListener(SpellCheckListener l) {
		if (l == null)
			throw new NullPointerException("null SpellCheckListener passed to removeSpellCheckListener.");
		synchronized (spellCheckListeners) {
			spellCheckListeners.remove(l);
		}
	}

	/**
	 * Gets all classes that implement SpellCheckListener that have registered
	 * to be notified about spell check events.
	 * 
	 * @return SpellCheckListener[]
	 */
	public synchronized SpellCheckListener[] getSpellCheckListeners() {
		return (SpellCheckListener[])spellCheckListeners.toArray(new SpellCheckListener[spellCheckListeners.size()]);
	}

	private void fireSpellCheckStarted() {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckStarted(event);
	}

	private void fireSpellCheckFinished() {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckFinished(event);
	}

	private void fireSpellCheckIgnore(BadWord word) {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckIgnore(event, word);
	}

	private void fireSpellCheckChange(BadWord word) {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckChange(event, word);
	}

	private void fireSpellCheckIgnoreAll(BadWord word) {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckIgnoreAll(event, word);
	}

	private void fireSpellCheckChangeAll(BadWord word) {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckChangeAll(event, word);
	}

	private void fireSpellCheckAdd(BadWord word) {
		SpellCheckEvent event = new SpellCheckEvent(this);
		ArrayList lv = null;
		synchronized (this) {
			lv = (ArrayList)spellCheckListeners.clone();
		}
		for (int i = 0; i < lv.size(); i++)
			((SpellCheckListener)lv.get(i)).spellCheckAdd(event, word);
	}

	private void resetTextComponents() {

		queryWordPane.setText("");
		suggestionsList.getItems().removeAll(suggestionsList.getItems());
	}

	/**
	 * Chooses the checking range. With a selection, it checks from the start of the selection to
	 * the end of the word containing the selection end. Without one, it checks from the caret to
	 * the end of the text, with toPosition equal to the caret so that a wrap stops there.
	 * moveCaretToWordStart runs first, so a caret placed mid-word does not split that word.
	 */
	private void setEnterState() {
		TextInputControl theTextComponent = theTextComponent();
		moveCaretToWordStart();
		if (theTextComponent.getSelection().getEnd() > theTextComponent.getSelection().getStart()) {
			fromPosition = theTextComponent.getSelection().getStart();
			toPosition = findWordEnd(theTextComponent.getSelection().getEnd());

			subFromPosition = fromPosition;
			subToPosition = toPosition;
			checkingSelection = true;
		} else {
			fromPosition = theTextComponent.getCaretPosition();
			toPosition = fromPosition;

			subFromPosition = fromPosition;
			subToPosition = getPlainText(theTextComponent).length();
			checkingSelection = false;
			wrapped = false;
		}
		textToCheck = getPlainText(theTextComponent).substring(subFromPosition, subToPosition);
	}

	String getPlainText(TextInputControl theTextComponent) {
		return theTextComponent.getText();
	}

	/**
	 * Runs on preCheckThread. The checker is run on the whole range off the UI thread, and then
	 * endActivation is handed back to the FX thread, because the controls may only be touched
	 * there. The pause happens before checking.
	 */
	public void run() {
		try {
			Thread.sleep(600);
		} catch (Exception e) {
		}
		synchronized (theSpellChecker) {
			theSpellChecker.check(textToCheck);
		}
		Runnable endActivationRunner = new Runnable() {
			public void run() {
				endActivation();
			}
		};
		Platform.runLater(endActivationRunner);
		endActivationRunner = null;

	}

	Object currentHighlight = null;

	/**
	 * Bad word positions are relative to the checked substring, so subFromPosition is added.
	 */
	private void selectText(BadWord theBadWord) {
		TextInputControl theTextComponent = theTextComponent();
		theTextComponent.selectRange(theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition);
	}

	protected String makeChange() {
		return makeChange(false);
	}

	/**
	 * Uses the chosen correction, or the query pane text when no suggestion is selected. Duplicate
	 * removal applies only to a single change, never inside change-all.
	 */
	protected String makeChange(boolean inChangeAllProcess) {
		String newWord = getChosenCorrection();
		if (newWord == null)
			newWord = queryWordPane.getText();

		// Duplicate removal is requested only when the bad word is a duplicate and this is not a
		// change-all.
		return makeChange(inChangeAllProcess, newWord, theBadWord.getReason() == BadWord.REASON_DUPLICATE && !inChangeAllProcess);
	}

	/**
	 * Uses the selected suggestion, falling back to the query pane text.
	 */
	String getChosenCorrection() {
		Object item = suggestionsList.getSelectionModel().getSelectedItem();
		String newWord = null;
		if (item != null)
			newWord = item.toString();

		if (newWord == null)
			newWord = queryWordPane.getText();
		return newWord;
	}

	/**
	 * Replaces the current selection with newWord and keeps the end of the range in step. For a
	 * duplicate word (outside change-all) the leading space is folded into the bad word and
	 * newWord becomes "", so the repeated word and its space are deleted together. Example: "the
	 * the" with the second "the" at 4..7 becomes " the" at 3..7 and is removed, leaving "the".
	 * subToPosition grows by newWord.length() - wLength, where wLength counts the space too, so
	 * deleting a 3-letter duplicate moves it by -4.
	 */
	protected String makeChange(boolean inChangeAllProcess, String newWord, boolean removeDuplicate) {
		TextInputControl theTextComponent = theTextComponent();
		int wLength = theBadWord.getWord().length();
		if (theBadWord.getReason() == BadWord.REASON_DUPLICATE && !inChangeAllProcess) {
			newWord = "";
			theBadWord.setStartPosition(theBadWord.getStartPosition() - 1);
			theBadWord.setWord(" " + theBadWord.getWord());
			wLength = theBadWord.getWord().length();
			theTextComponent.selectRange(theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition);
		}
		try {
			theSpellChecker.changeBadWord(newWord);
			theTextComponent.replaceSelection(newWord);
			subToPosition += (newWord.length() - wLength);
			if (checkingSelection)
				toPosition += (newWord.length() - wLength);
		} catch (NoCurrentBadWordException e) {
			e.printStackTrace();
		}
		return newWord;
	}

	IntegerComparator integerComparator = new IntegerComparator();

	/**
	 * Sorts the boxed change indices in ascending order.
	 */
	class IntegerComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Integer i1 = (Integer)o1;
			Integer i2 = (Integer)o2;
			return i1.compareTo(i2);
		}
	}

	/**
	 * Undoes the most recent ignore, ignore all, change, change all or add
	 * operation.
	 * 
	 */
	public void undo() {
		// A null pop means there is nothing to undo, and nothing happens.
		UndoableOperation op = getUndoManager().pop();
		if (op != null) {
			if (op.operationType == UndoableOperation.Ignore) {
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				// Removes the word from the ignore-once list, so resume can stop on it again.
				unignoreBadWord(
						new BadWord(op.getSourceEvent().getBadWord().getWord(), op.getSourceEvent().getBadWord().getStartPosition(), op.getSourceEvent().getBadWord().getEndPosition()),
						ignoreOnceBadWords);
				resume();
			} else if (op.operationType == UndoableOperation.IgnoreAll) {
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				getCheckerEngine().getIgnoreList().remove(op.getSourceEvent().getBadWord().getWord());
				resume();
			} else if (op.operationType == UndoableOperation.Change) {
				WordChangedEventArgs changeArgs = (WordChangedEventArgs)op.getSourceEvent();
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				getCheckerEngine().changeBadWord(
						new BadWord(changeArgs.getReplacement(), op.getSourceEvent().getBadWord().getStartPosition() - subFromPosition,
								op.getSourceEvent().getBadWord().getStartPosition() + changeArgs.getReplacement().length() - subFromPosition),
						op.getSourceEvent().getBadWord().getWord());
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				theTextComponent().selectRange(op.getSourceEvent().getBadWord().getStartPosition(),
						op.getSourceEvent().getBadWord().getEndPosition() - (op.getSourceEvent().getBadWord().getWord().length() - changeArgs.getReplacement().length()));
				theTextComponent().replaceSelection(op.getSourceEvent().getBadWord().getWord());
				// The range end is moved back by what makeChange moved it.
				int delta = op.getSourceEvent().getBadWord().getWord().length() - changeArgs.getReplacement().length();
				subToPosition += delta;
				if (checkingSelection)
					toPosition += delta;
				resume();
			} else if (op.operationType == UndoableOperation.ChangeAll) {
				WordChangedEventArgs changeAllArgs = (WordChangedEventArgs)op.getSourceEvent();

				ArrayList indices = changeAllArgs.getChangeIndices();
				indices.add(new Integer(op.getSourceEvent().getBadWord().getStartPosition() - subFromPosition));
				Collections.sort(indices, integerComparator);
				for (int i = indices.size() - 1; i >= 0; i--) {

					// revert each change
					int changeIndex = ((Integer)indices.get(i)).intValue();
					if (changeIndex >= 0) {
						getCheckerEngine().changeBadWord(
								new BadWord(changeAllArgs.getReplacement(), changeIndex, changeIndex + changeAllArgs.getReplacement().length()),
								op.getSourceEvent().getBadWord().getWord());
						// Each instance inside the range moved the range end in makeChange.
						int lengthDelta = op.getSourceEvent().getBadWord().getWord().length() - changeAllArgs.getReplacement().length();
						subToPosition += lengthDelta;
						if (checkingSelection)
							toPosition += lengthDelta;
					}
					int delta;
					// negative indices are changes made in the wrapped text before the start position
					if (changeIndex < 0)
						delta = changeAllArgs.getWrappedChangeDelta();
					else
						delta = 0;
					theTextComponent().selectRange(changeIndex + subFromPosition - delta, changeIndex + subFromPosition - delta + changeAllArgs.getReplacement().length());
					theTextComponent().replaceSelection(op.getSourceEvent().getBadWord().getWord());
				}
				// Drops the queued change-all, so it is not re-applied on the next activation.
				changeAllOperations.remove(changeAllOperations.size() - 1);
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				// Undoes the shift that the wrapped replacements applied to the range bounds.
				subFromPosition -= changeAllArgs.getWrappedChangeDelta();
				subToPosition -= changeAllArgs.getWrappedChangeDelta();
				toPosition -= changeAllArgs.getWrappedChangeDelta();

				resume();
			} else if (op.operationType == UndoableOperation.Add) {
				getCheckerEngine().revertToUndoableStatePoint(op.getSourceEvent().getUndoableState());
				getCheckerEngine().getIgnoreList().remove(op.getSourceEvent().getBadWord().getWord());
				if (getCheckerEngine().getUserDictionary() != null)
					getCheckerEngine().getUserDictionary().removeWord(op.getSourceEvent().getBadWord().getWord());
				resume();
			}
		}
	}
}
