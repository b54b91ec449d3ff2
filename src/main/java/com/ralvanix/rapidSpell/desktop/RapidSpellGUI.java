package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.AdvancedTextBoundary;
import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.CultureText;
import com.ralvanix.rapidSpell.ICheckerEngine;
import com.ralvanix.rapidSpell.NoCurrentBadWordException;
import com.ralvanix.rapidSpell.RapidSpellChecker;
import com.ralvanix.rapidSpell.event.SpellCheckEvent;
import com.ralvanix.rapidSpell.event.SpellCheckListener;
import com.ralvanix.rapidSpell.event.UndoEventListener;
import com.ralvanix.rapidSpell.event.WordActionListener;
import com.ralvanix.rapidSpell.event.WordAddedEventArgs;
import com.ralvanix.rapidSpell.event.WordChangedEventArgs;
import com.ralvanix.rapidSpell.event.WordIgnoredEventArgs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

	public class RapidSpellGUI extends JFrame implements ActionListener, ItemListener, Runnable, FocusListener, UndoEventListener{
		/**
		 * The language used for the GUI text.
		 */
		int guiLanguage=10001;

		protected ICheckerEngine theSpellChecker=new RapidSpellChecker();
		class GUIWindowAdapter extends WindowAdapter {
	        public void windowClosing(WindowEvent e) {
	        	cancelled = true;
	        	disposeAtEnd = true;
	        	end();	
	        }
	    }
		GUIWindowAdapter windowAdapter = new GUIWindowAdapter();
		String initIgnoreText;
		String initSuggestionText;
		String initNotInDictionaryText;
		ArrayList textAreas;
		int textAreaPtr;
		/**
		 * Creates a new RapidSpellGUI to perform the spell checking.
		 */
		public RapidSpellGUI(){
			super();
			//configure default values
			theSpellChecker.setMaximumAnagramLength(5);
			theSpellChecker.setConsiderationRange(5000);
			((RapidSpellChecker)theSpellChecker).setFindCapitalizedSuggestions(true);
			setIgnoreURLsAndEmailAddresses(true);
			setIncludeUserDictionaryInSuggestions(true);
			
			setTitle(CultureText.get("Spelling",guiLanguage));
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			try {
				buildGUI();				
				initIgnoreText = ignoreButton.getText();
				initSuggestionText = suggestionsLabel.getText();
				initNotInDictionaryText = notInDictionaryLabel.getText();
				}
				catch (Exception e) {
					e.printStackTrace();
					this.dispose();
				}
			pack();

		}
		ArrayList changeAllOperations = new ArrayList();
		class ChangeAllOperation {
			public String error;
			public String replacement;
			public ChangeAllOperation(String replacement, String error){
				this.error=error;
				this.replacement=replacement;
			}
		}
		ArrayList ignoreOnceBadWords;
		/**
		 * Provides a list of bad words that should be ignored for the current
		 * check only.
		 * @param theBadWords
		 */
		public void setIgnoreOnceBadWords(ArrayList theBadWords){
			this.ignoreOnceBadWords=theBadWords;
		}
		/**
		 * The TextComponent to check.
		 */
		protected WeakReference theTextComponentRef;
		/**
		 * Indicates whether the word indicator is active (highlighting misspelt words).
		 */
		private boolean active;
		/**
		 * Indicates the the check is taking place in a region 
		 * smaller than the entire document.
		 */
		private boolean checkingSelection;
		/**
		 * Returns the JTextComponent being checked.
		 * Null if not already set.
		 * @return
		 */
		protected JTextComponent theTextComponent(){
			try{
				if (theTextComponentRef==null){
					return null;
				} else {
					return (JTextComponent) theTextComponentRef.get();
				}
			} catch (Exception e){
				return null;
			}
		}
		/**
		 * Retrieves the RapidSpellAsYouType version.
		 * @return
		 */
		public static String getVersion(){
			return RapidSpellAsYouType.version;
		}
		/**
		 * Indicates whether suggestions of correct spellings should be displayed 
		 * for words that are not in the dictionary, 
		 */
		protected boolean findSuggestions=true;
		/**
		 * The end of text (toPosition) has been reached and 
		 * the spell check is being performed from the beginning 
		 * of the JTextComponent.
		 */
		private boolean wrapped;
		/**
		 * The next misspelt word to be presented to the user.
		 */
		private BadWord theBadWord;
		/**
		 * Used for automatically finding word boundaries, used to 
		 * automatically select misspelt words.
		 */
		private AdvancedTextBoundary wordIt = new AdvancedTextBoundary ();	
		/**
		 * Button used to change a word.
		 */
		protected JButton changeButton=new JButton();
		/**
		 * Button used to ignore a word.
		 */
		protected JButton ignoreButton=new JButton();
		/**
		 * Button used to ignore all instances of a word.
		 */
		protected JButton ignoreAllButton=new JButton();		
		/**
		 * Button used to add a word to the dictionary.
		 */
		protected JButton addButton=new JButton();
		/**
		 * Button used to change all instances of a bad word.
		 */
		protected JButton changeAllButton=new JButton();
		/**
		 * Button used to undo the last action.
		 */
		protected JButton undoButton=new JButton();		
		/**
		 * Button used to cancel the spell check.
		 */
		protected JButton cancelButton=new JButton();
		/**
		 * Check box used to toggle the suggestion finder.
		 */
		protected JCheckBox suggestionFinderCheckBox = new JCheckBox(CultureText.get("Find Suggestions?",guiLanguage), findSuggestions);
		/**
		 * Text area showing the word that is misspelt.
		 */
		protected final JTextArea queryWordPane=new JTextArea();  		
		/**
		 * List showing suggestions of a correct spelling
		 */
		protected final JList suggestionsList=new JList();
		
		/**
		 * Methods used to find correctly spelled suggestion words.
		 */
		public static int PHONETIC_SUGGESTIONS=1,HASHING_SUGGESTIONS=2;
		/**
		 * The subselected area of JTextComponent being checked begins at this position.
		 */
		private int fromPosition;
		/**
		 * The subselected area of JTextComponent being checked ends at this position.
		 */
		private int toPosition;
		/**
		 * The subselected area of JTextComponent being checked begins at this location.
		 */
		private int subFromPosition;
		/**
		 * The subselected area of JTextComponent being checked ends at this location.
		 */
		private int subToPosition;
		/**
		 * The label containing text such as 'Suggestions:'.
		 */
		protected JLabel suggestionsLabel=new JLabel();
		/**
		 * The label containing text such as 'Not in Dictionary:'.
		 */
		protected JLabel notInDictionaryLabel = new JLabel();
		/**
		 * Thread used to find suggestions.
		 */
		private SuggestionFinder suggestionFinder;
		/**
		 * Thread used to run the initial check.
		 */
		private Thread preCheckThread;
		/**
		 * Javax.GUI.text object used to control highlighting.
		 */
		DefaultHighlighter highlight;
		/**
		 * Object providing highlighting characteristics
		 */
		DefaultHighlighter.DefaultHighlightPainter highlightPainter;
		/**
		 * Colour used to highlight the currently selected word.
		 */
		Color highlightColor=new Color(200,200,255);
		/**
		 * Defaults to true, this indicates whether the message 
		 * notifying the user when a spell check has finished should 
		 * be displayed.
		 */
		boolean showMessageBoxAtEnd=true;
		ArrayList spellCheckListeners = new ArrayList(2);
		/**
		 * The spell check has been cancelled, via the cancel button or 
		 * the close button of the spell checking window. 
		 */
		boolean cancelled=false;		
		/**
		 * Whether the window is disposed when the check ends.
		 */
		public boolean disposeAtEnd=true;
		/**
		 * Indicates that the evaluation message box has not been shown yet.
		 */
		boolean evalMessageBoxHasntBeenShown=true;
		/**
		 * Indicates that the spell checker is running.
		 */
		boolean running=false;
		/**
		 * The text to be checked.
		 */
		String textToCheck="";
		UndoManager undoManager;
		/**
		 * Event handler for the buttons.
		 * @param e
		 */
		public void actionPerformed(ActionEvent e){
			if (e.getSource()==cancelButton){
				cancelled=true;
	        	disposeAtEnd = true;
	        	end();	
			}			
			if (e.getSource()==changeButton){
				//change
				changeWord();
			}
			if (e.getSource()==changeAllButton){
				//change all
				changeAll();
			}
			if (e.getSource()==ignoreButton){
				//ignore
				if (active) ignore();
				else {
					setEnterState();
					activate();
				}
			}
			if (e.getSource()==addButton){
				//add
				addWord();
			}
			if (e.getSource()==ignoreAllButton){
				//ignore all
				ignoreAll();
			}
			if (e.getSource()==undoButton){				
				undo();
			}
		}
			public void bufferEmptied(EventObject e){
				undoButton.setEnabled(false);
			}
			public void bufferAddedTo(EventObject e){
				undoButton.setEnabled(true);
			}
		/**
		 * Begin the spell checking process.
		 *
		 * @throws NullJTextComponentException If the JTextComponent
		 * to be checked is null (see setJTextComponentToCheck).
		 */
		public void check() throws NullJTextComponentException{
			check(false);//cancel not requested
		}
		/**
		 * Begin the spell checking process.
		 *
		 * @throws NullJTextComponentException If the JTextComponent
		 * to be checked is null (see setJTextComponentToCheck).
		 */
		void check(boolean cancelled) throws NullJTextComponentException{
			// A component must be set first, for example through setJTextComponentToCheck.
			if (theTextComponent()==null){
				throw new NullJTextComponentException("Use setJTextComponentToCheck() before calling check().");
			}
			Key.init();
			if (Key.ver.equals("evaluation")){
				if (evalMessageBoxHasntBeenShown){
					JOptionPane.showMessageDialog(this, "Welcome to the Ralvanix RapidSpell Evaluation.", "Evaluation", JOptionPane.INFORMATION_MESSAGE);
					evalMessageBoxHasntBeenShown=false;
				}
			}
			if (textAreas!=null){
				if (textAreas.size()>1){
					// When several text areas are checked, each one is checked from its start and
					// not from the caret the user left there.
					theTextComponent().setCaretPosition(0);
				}
			}
			// Listeners are removed before they are added, so a repeated check does not register
			// them twice and deliver each event twice.
			removeListeners();
			addListeners();
			wrapped=false;			
			this.cancelled = cancelled;
			suggestionFinder=new SuggestionFinder(suggestionsList,theSpellChecker, suggestionsLabel, guiLanguage, initSuggestionText);			
			setEnterState();
			activate();			
			fireSpellCheckStarted();
			setVisible(true);
		}
		/**
		 * Begin the spell checking process.
		 *
		  * @throws NullPointerException If the ArrayList contains any null JTextComponents.
		 */
		public void check(ArrayList textAreas) throws NullPointerException{
			this.textAreas = textAreas;
			textAreaPtr=0;
			check ((JTextComponent) textAreas.get(textAreaPtr),false);
		}
		/**
		 * Begin the spell checking process.
		 *
		 * @param textComponent The JTextComponent to check (for misspelt words).
		 * @throws NullPointerException If the JTextComponent
		 * to be checked is null.
		 */
		public void check(JTextComponent textComponent) throws NullPointerException{
			check(textComponent,false); //cancel not requested
		}
		/**
		 * Begin the spell checking process.
		 *
		 * @param textComponent The JTextComponent to check (for misspelt words).
		 * @throws NullPointerException If the JTextComponent
		 * to be checked is null.
		 */
		void check(JTextComponent textComponent, boolean cancelled) throws NullPointerException{
			setJTextComponentToCheck(textComponent);
			try {
				check(cancelled);
				return;
			} catch (NullJTextComponentException e){
				throw new NullPointerException("Null JTextComponent set to check.");
			}
		}
		/**
		 * Returns true if the check was cancelled.
		 * @return
		 */
		public boolean isCancelled(){
			return cancelled;
		}
		/**
		 * Sets whether a message box should be displayed at the 
		 * end of the check, notifying the user that the spell check 
		 * is complete.
		 * @param b
		 */
		public void setShowFinishedMessageBox(boolean b){
			showMessageBoxAtEnd=b;
		}
		/**
		 * Returns true if a message box is displayed at the 
		 * end of the check, notifying the user that the spell check 
		 * is complete.
		 * @return
		 */
		public boolean isShowFinishedMessageBox(){
			return showMessageBoxAtEnd;
		}

		/**
		 * Sets the JTextComponent to be spell checked. 
		 * Use null to de-associate.
		 * @param textComponent
		 */
		public void setJTextComponentToCheck(JTextComponent textComponent){
			if (textComponent==null){
				if (theTextComponent()!=null){
					theTextComponent().removeFocusListener(this);
				}
				theTextComponentRef=null;
				highlightPainter=null;				
			} else {
				if (theTextComponent()!=null){
					theTextComponent().removeFocusListener(this);
				}				
				// Only a weak reference is kept, so this window does not keep a discarded text
				// component alive. theTextComponent() returns null once it has been collected.
				theTextComponentRef=new WeakReference(textComponent);
				// The painter takes the component's selection colour, which replaces any colour
				// given earlier through setHighlightColor.
				highlightPainter=new DefaultHighlighter.DefaultHighlightPainter(textComponent.getSelectionColor());
				theTextComponent().addFocusListener(this);
				// toPosition starts at the end of the text, until setEnterState sets the real
				// range.
				toPosition=getPlainText(theTextComponent()).length();
				wrapped=false;
			}
		}		
		/**
		 * Sets the Color which highlights the currently selected
		 * bad word.
		 * @param c
		 */
		public void setHighlightColor(Color c) throws NullPointerException{
			if (c==null){
				throw new NullPointerException("Null Color passed to setHighlightColor().");
			}
			highlightColor=c;
			highlightPainter=new DefaultHighlighter.DefaultHighlightPainter(c);
		}
		/**
		 * Returns the colour used to highlight bad words.
		 * @return
		 */
		public Color getHighlightColor(){
			return highlightColor;
		}
		/**
		 * Sets the file used as the user dictionary.
		 * @param userDictionaryFile The user dictionary file.
		 */
		public void setUserDictionaryFile(File userDictionaryFile)throws NullPointerException{
			if (userDictionaryFile==null){
				throw new NullPointerException("Null File passed to setUserDictionaryFile(File userDictionaryFile) - ensure userDictionaryFile parameter is not null.");
			}
			theSpellChecker.setUserDictionary(userDictionaryFile);
			if (theSpellChecker.getUserDictionary()!=null){
				if (theSpellChecker.getUserDictionary().isValid()){
					addButton.setVisible(true);//ensure visible (may have been made invisible by a previous call to this method)
				}
			}
			if (active){//if window has been opened, 
				addButton.setEnabled(true);
			}
		}
		/**
		 * The path to the dictionary file used by the checker.
		 */
		public String getDictFilePath(){
			return theSpellChecker.getDictFilePath();
		}
		public void setDictFilePath(String value){
			theSpellChecker.setDictFilePath(value);
		}		
		/**
		 * Whether compound words are checked.
		 */
		public boolean getCheckCompoundWords(){
			return theSpellChecker.getCheckCompoundWords();
		}
		/** 
		 * Sets whether compound words are checked.
		 */
		public void setCheckCompoundWords(boolean value){
			
			theSpellChecker.setCheckCompoundWords(value);
		}		
		/**
		 * Whether extra ('split word') suggestions are given for misspelt words.
		 * @return
		 */
		public boolean getSuggestSplitWords(){
			return theSpellChecker.getSuggestSplitWords();
		}
		/**
		 * Sets whether extra ('split word') suggestions are given for misspelt words.
		 */
		public void setSuggestSplitWords(boolean value){
			
			theSpellChecker.setSuggestSplitWords(value);
		}	
		
		/** 
		 * Whether words that contain digits are ignored.
		 */
		public boolean getIgnoreWordsWithDigits(){
			return theSpellChecker.getIgnoreWordsWithDigits();
		}
		/** 
		 * Sets whether words that contain digits are ignored.
		 * @param value
		 */
		public void setIgnoreWordsWithDigits(boolean value){
			
			theSpellChecker.setIgnoreWordsWithDigits(value);
		}	
		
		/**
		 * Set the engine used for checking text.
		 */
		public void setCheckerEngine(ICheckerEngine value){
			theSpellChecker=value;
		}
		/**
		 * Which engine does this class use for spell checking.<br>
		 */
		public ICheckerEngine getCheckerEngine(){
			return theSpellChecker;
		}
		/**
		 * Sets the type of suggestions supplied to users when misspelt words are found.
		 */
		public void setSuggestionsMethod(int method){
			// Any value other than PHONETIC_SUGGESTIONS selects hashing suggestions.
			if (method==PHONETIC_SUGGESTIONS){
				theSpellChecker.setSuggestionsMethod(RapidSpellChecker.PHONETIC_SUGGESTIONS);
			}
			else {
				theSpellChecker.setSuggestionsMethod(RapidSpellChecker.HASHING_SUGGESTIONS);
			}
		}
		
		public int getSuggestionsMethod(){
			if (theSpellChecker.getSuggestionsMethod()==RapidSpellChecker.PHONETIC_SUGGESTIONS){
				return PHONETIC_SUGGESTIONS;
			}
			else {
				return HASHING_SUGGESTIONS;
			}
		}	
		/**
		 * Whether hyphenated words are checked as separate words.
		 * @param f
		 */
		public void setSeparateHyphenWords(boolean f){
			theSpellChecker.setSeparateHyphenWords(f);
			wordIt.separateHyphenWords=f;
		}
		/**
		 * Are the individual words of hyphenated words included part of checking?
		 * @return
		 */
		public boolean getSeparateHyphenWords(){
			return wordIt.separateHyphenWords;
		}
		/**
		 * Controls whether text contained in XML tags is ignored
		 * when spell checking.
		 * @return
		 */
		public boolean getIgnoreXML(){
			return theSpellChecker.getIgnoreXML();
		}
		/**
		 * Controls whether text contained in XML tags is ignored
		 * when spell checking.
		 * @param value
		 */
		public void setIgnoreXML(boolean value){
			theSpellChecker.setIgnoreXML(value);
			wordIt.ignoreXML=value;
		}
		/**
		 * Whether hyphenated text is looked into when checking.
		 * @return
		 */
		public boolean getLookIntoHyphenatedText(){
			return theSpellChecker.getLookIntoHyphenatedText();
		}
		/**
		 * Sets whether hyphenated text is looked into when checking.
		 * @param value
		 */
		public void setLookIntoHyphenatedText(boolean value){
			theSpellChecker.setLookIntoHyphenatedText(value);
		}
		
		/**
		 * The language parser used to find words.
		 */
		public int getLanguageParser(){
			return wordIt.languageParsing;
		}
		/**
		 * Sets the language parser used to find words.
		 */
		public void setLanguageParser(int language){
			wordIt.languageParsing=language;
			theSpellChecker.setLanguageParser(language);
		}
		/**
		 * Specifies which language to use for the GUI interface.
		 */
		public int getGUILanguage(){
			return guiLanguage;
		}
		/**
		 * Specifies which language to use for the GUI interface.
		 */
		public void setGUILanguage(int value){
			guiLanguage=value;
			updateUIText();
		}
		/**
		 * Updates the text of the GUI components to the current GUI language.
		 */
		private void updateUIText(){
			ignoreButton.setText(CultureText.get("Ignore",guiLanguage));
			ignoreAllButton.setText(CultureText.get("Ignore All",guiLanguage));
			addButton.setText(CultureText.get("Add",guiLanguage));
			changeAllButton.setText(CultureText.get("Change All",guiLanguage));
			cancelButton.setText(CultureText.get("Cancel",guiLanguage));
			changeButton.setText(CultureText.get("Change",guiLanguage));	
			undoButton.setText(CultureText.get("Undo",guiLanguage));	
			suggestionFinderCheckBox.setText(CultureText.get("Find Suggestions?",guiLanguage));
			notInDictionaryLabel.setText(CultureText.get("Not in Dictionary:",guiLanguage));
			suggestionsLabel.setText(CultureText.get("Suggestions:",guiLanguage));	
			this.setTitle(CultureText.get("Spelling",guiLanguage));
		}
		/**
		 * Event handler for the Change button.
		 * This method replaces the current bad word, then resumes spell checking.
		 */
		private void changeWord() {
			String replacement = makeChange(false);
			fireSpellCheckChange(theBadWord);
			
			// A copy is shifted to document offsets for the event, so the engine's own
			// range-relative bad word is not changed.
			BadWord bw = theBadWord.copy();
			bw.shift(subFromPosition);
			fireWordChanged(new WordChangedEventArgs(
					false,
					bw,
					replacement,
					getCheckerEngine().getUndoableStatePoint(), null,0, theTextComponent(),this));
			
			resume();
		}
	
		UndoManager getUndoManager(){
			// The manager is made lazily. The listener is added on every call, so repeated calls
			// may register this window more than once.
			if (undoManager==null)undoManager=new UndoManager();
			undoManager.addUndoEventListener(this);
			return undoManager;
		}
		public void addWordActionListener(WordActionListener l){
			if (l==null){
				throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
			}
			synchronized (wordActionListeners) {
				wordActionListeners.add(l);
			}
		}
		public void removeWordActionListener(WordActionListener l){
			if (l==null){
				throw new NullPointerException("null UndoEventListener passed to removeSpellCheckListener.");
			}
			synchronized (wordActionListeners) {
				wordActionListeners.remove(l);
			}
		}
		ArrayList wordActionListeners = new ArrayList(2);		
		private void fireWordChanged(WordChangedEventArgs e){
			ArrayList lv=null;
			// Listeners are copied under a lock, so a listener can add or remove listeners while
			// events are being sent. The add and remove methods lock the list itself, not this
			// object.
			synchronized (this){
				lv=(ArrayList)wordActionListeners.clone();
			}
			
			for (int i=0;i<lv.size();i++){				
				((WordActionListener)lv.get(i)).wordChanged(e);
			}
		}
		private void fireWordIgnored(WordIgnoredEventArgs e){
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)wordActionListeners.clone();
			}
			
			for (int i=0;i<lv.size();i++){				
				((WordActionListener)lv.get(i)).wordIgnored(e);
			}
		}	
		private void fireWordAdded(WordAddedEventArgs e){
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)wordActionListeners.clone();
			}
			
			for (int i=0;i<lv.size();i++){				
				((WordActionListener)lv.get(i)).wordAdded(e);
			}
		}
		void addListeners(){
			addWindowListener(windowAdapter);
			//add listeners to all necessary components
			this.cancelButton.addActionListener(this);
			this.changeButton.addActionListener(this);
			this.undoButton.addActionListener(this);
			this.ignoreButton.addActionListener(this);
			this.ignoreAllButton.addActionListener(this);
			this.addButton.addActionListener(this);
			this.changeAllButton.addActionListener(this);
			this.suggestionFinderCheckBox.addItemListener(this);
			this.queryWordPane.addFocusListener(this);
			addWordActionListener(getUndoManager());
		}
		void removeListeners(){
			removeWindowListener(windowAdapter);
			//remove listeners from all components
			this.cancelButton.removeActionListener(this);
			this.changeButton.removeActionListener(this);
			this.undoButton.removeActionListener(this);
			this.ignoreButton.removeActionListener(this);
			this.ignoreAllButton.removeActionListener(this);
			this.addButton.removeActionListener(this);
			this.changeAllButton.removeActionListener(this);
			this.suggestionFinderCheckBox.removeItemListener(this);
			this.queryWordPane.removeFocusListener(this);			
			removeWordActionListener(getUndoManager());
		}
		
		/**
		 * Event handler for the Change All button.
		 */
		private void changeAll() {			
			BadWord originalBadWord=theBadWord;			
			RapidSpellChecker.State state = getCheckerEngine().getUndoableStatePoint();
			String replacement = makeChange();
			changeAllOperations.add(new ChangeAllOperation(replacement,theBadWord.getWord()));			
			ArrayList changeIndices = new ArrayList();
			int delta = changeAll(replacement, theBadWord.getWord(),changeIndices);	
			BadWord bw = originalBadWord.copy();
			bw.shift(subFromPosition);
			fireWordChanged(new WordChangedEventArgs(
					true,
					bw,
					replacement,
					state,
					changeIndices,delta,					
					theTextComponent(),
					this));
			resume();
		}
		/** 
		 * Changes all remaining occurrences of a misspelt word in the 
		 * checked range, then the occurrences before the range if 
		 * the check has not wrapped yet.
		 * @param misspelling The misspelt word to be replaced.
		 * @param replacement The word to replace the misspelt word.
		 * @return The change in length of the text before the checked range.
		 */
		int  changeAll(String replacement, String misspelling, ArrayList changeIndices){
			int delta = 0;
			BadWord changedBadWord=theBadWord;
			int beforeChangeAllPos=theTextComponent().getCaretPosition();
				// Each call to nextBadWord moves the engine forward, so this loop uses up the rest
				// of the current check. Afterwards the engine position is reset to where the user
				// was.
				while((theBadWord=getCheckerEngine().nextBadWord())!=null){
					
					if (misspelling.equals(theBadWord.getWord()))//if bad word is misspelt same way as current bad word
					{
						selectText(theBadWord);
						//make change to this instance only (indicated by 'true'
						makeChange(true, replacement,false);					
						if (changeIndices!=null)changeIndices.add(new Integer(theBadWord.getStartPosition()));
					}
				
				}
			 theTextComponent().setCaretPosition(beforeChangeAllPos);
			 // The engine works in range-relative positions, so the caret's document offset is
			 // converted by subtracting subFromPosition.
			 theSpellChecker.setPosition(beforeChangeAllPos-subFromPosition);
			 // The replacement is ignored from now on, so a replacement the engine does not know
			 // is not reported again as a new error.
			 theSpellChecker.ignoreAll(replacement);//ignore the replacement from now on
			fireSpellCheckChangeAll(changedBadWord);
			 // After a wrap the text before the range has already been checked, so it is only
			 // scanned when the check has not wrapped.
			 if (wrapped==false){
				 delta = changeWrappedWords(replacement,misspelling,changeIndices);
			 }
			theTextComponent().setCaretPosition(beforeChangeAllPos);
			return delta;
		}
		int changeWrappedWords(String replacement, String misspelling, ArrayList changeIndices){
			int delta = 0;
			if (subFromPosition==0){
				return delta;
			}
			// Only the text before the checked range is scanned. This is the part a
			// not-yet-wrapped check has not reached.
			String scanText = getPlainText(theTextComponent()).substring(0,subFromPosition);
			wordIt.setText(scanText);
			int wstart = 0;
			int wend = 0;
			int originalSubFromPosition = subFromPosition;
			while(wend < wordIt.last()){
		        // Move to the next word boundary.
		        wstart = wend;
		        wend = wordIt.following(wend);
		        // Only look at substrings that start with a letter or digit.
		        if (wend-wstart>0 && Character.isLetterOrDigit(scanText.charAt(wstart))){
		        	String word = scanText.substring(wstart,wend);
		        	if (word.equals(misspelling)){
		        		// The index is stored relative to the original range start, so it is
		        		// negative for text before the range. undo relies on a negative index to
		        		// mark a change that falls before the range.
		        		if (changeIndices!=null)changeIndices.add(new Integer((wstart+delta)-originalSubFromPosition));
		        		// BadWord positions are relative to subFromPosition, and selectText adds
		        		// it back. subFromPosition itself moves by delta after each replacement,
		        		// so delta is added here to keep the document offset right.
		        		selectText(new BadWord(word, wstart-subFromPosition+delta, wend-subFromPosition+delta));
			        	setSelectedText(theTextComponent(), replacement);
			        	// Each replacement before the range moves the range itself. For example,
			        	// changing "teh" to "the" gives 0, while "colour" to "color" gives -1 and
			        	// shifts every stored position by one.
			        	delta+=replacement.length()-word.length(); 
				        subToPosition+=replacement.length()-word.length();
				        subFromPosition+=replacement.length()-word.length();
			        	toPosition+=replacement.length()-word.length();
		        	}
		        	
		        }
			}
	        return delta;
		}
		
		/**
		 * Event handler for the ignore button.
		 * This method ignores the previously found badword 
		 * and resumes spell checking.
		 */
		private void ignore(){
			Object textBox=theTextComponent();
	        // Ignore events carry document offsets, which undo later matches against the
	        // ignore-once list.
	        BadWord bw = new BadWord(theBadWord.getWord(), theBadWord.getStartPosition()+subFromPosition,theBadWord.getEndPosition()+subFromPosition);
			fireWordIgnored(new WordIgnoredEventArgs(					
					false,
					bw,
					textBox,
					getCheckerEngine().getUndoableStatePoint(),this));
			fireSpellCheckIgnore(theBadWord);
			resume();
		}

		private void moveCaretToWordStart(){	
			JTextComponent theTextComponent = theTextComponent();
			wordIt.setText(getPlainText(theTextComponent));
			if (theTextComponent.getSelectionEnd()==theTextComponent.getSelectionStart()){
				// A caret inside a word is moved back to the start of that word, so the first word
				// checked is whole. A caret at the end of the text is left alone.
				if (getPlainText(theTextComponent).length()>theTextComponent.getCaretPosition() && !(wordIt.isBoundary(theTextComponent.getCaretPosition()))){
					theTextComponent.setCaretPosition(wordIt.preceding(theTextComponent.getCaretPosition()));
				} 
			}
			else {
				if (getPlainText(theTextComponent).length()>theTextComponent.getSelectionStart() && !(wordIt.isBoundary(theTextComponent.getSelectionStart()))){
					theTextComponent.setSelectionStart(wordIt.preceding(theTextComponent.getSelectionStart()));//ensure selection is not in middle of word
				} 
			}
		}

		private void moveCaretToWordEnd(){
			JTextComponent theTextComponent = theTextComponent();
			theTextComponent.setCaretPosition(findWordEnd(theTextComponent.getCaretPosition()));
		}
		private int findWordEnd(int fromPos){
			JTextComponent theTextComponent = theTextComponent();
			wordIt.setText(getPlainText(theTextComponent));
			// fromPos must be less than the text length before isBoundary is asked about it. At
			// the end of the text the position is returned unchanged.
			if (getPlainText(theTextComponent).length()>fromPos && !(wordIt.isBoundary(fromPos))){
				return wordIt.following(fromPos);
			}
			return fromPos;
		}
		/**
		 * Moves to the next bad word and finds its suggestions, or 
		 * proceeds from the end of the checked range.
		 */
		private void resume(){
			resetTextComponents();
			if ((theBadWord=theSpellChecker.nextBadWord())!=null){					
				
				// Positions are turned into document offsets before they are compared, because
				// ignore-once entries are stored with document offsets.
				if (badWordIsIgnored(new BadWord(theBadWord.getWord(), theBadWord.getStartPosition()+subFromPosition,theBadWord.getEndPosition()+subFromPosition),ignoreOnceBadWords)){
					// Ignored words are skipped by recursion, which goes one level deeper for each
					// ignored word in a row.
					resume();
				}
				else
				{
					selectText(theBadWord);
					setButtonState(theBadWord.getReason()==BadWord.REASON_DUPLICATE);
					// The engine can report words after the end of the range. When the caret is
					// past subToPosition, the range is treated as finished.
					if (theTextComponent().getCaretPosition()<=subToPosition){ 
						queryWordPane.setText(theBadWord.getWord());
						// Duplicate words still start the suggestion finder even when suggestions
						// are turned off.
						if (this.findSuggestions || theBadWord.getReason() == BadWord.REASON_DUPLICATE) 
							suggestionFinder.start();
					} else {
						//ended
						proceedFromEnd();					}
				}
			} else {
				//ended
				proceedFromEnd();
			}
		}
		/**
		 * Matching uses BadWord.equals, so an entry must carry the same word and positions as the
		 * one reported.
		 */
		static boolean badWordIsIgnored(BadWord theBadWord,ArrayList ignoreOnceBadWords) {
			if (ignoreOnceBadWords==null)return false;
			for (int i=0;i<ignoreOnceBadWords.size();i++){
				BadWord bw = (BadWord) ignoreOnceBadWords.get(i);
				if (bw.equals(theBadWord)){
					return true;
				}
			}
			return false;			
		}
		static void unignoreBadWord(BadWord theBadWord,ArrayList ignoreOnceBadWords) {
			if (ignoreOnceBadWords==null)return;
			for (int i=0;i<ignoreOnceBadWords.size();i++){
				BadWord bw = (BadWord) ignoreOnceBadWords.get(i);
				if (bw.equals(theBadWord)){
					// Only the first matching entry is removed, so duplicate entries need one undo
					// each.
					ignoreOnceBadWords.remove(i);
					return;
				}
			}	
		}
		/**
		 * Sets the enabled state of the ignoreAll, changeAll and add buttons,
		 * depending on the boolean parameter.
		 * @param errorIsDuplicateWord If true, the ignoreAll, changeAll and add buttons should
		 * have their 'enabled' value set to false.
		 */
		void setButtonState(boolean errorIsDuplicateWord){
			if (errorIsDuplicateWord){//disable buttons
				ignoreAllButton.setEnabled(false);
				changeAllButton.setEnabled(false);
				addButton.setEnabled(false);
			} else {//enable
				ignoreAllButton.setEnabled(true);
				changeAllButton.setEnabled(true);
				addButton.setEnabled(shouldEnableAddButton());
			}

		}
		/**
		 * Called when the end of the checked range is reached: offers to check 
		 * the rest of the text after a selection, wraps to the start, or ends.
		 */
		private void proceedFromEnd() {
			JTextComponent theTextComponent = theTextComponent();
			if (checkingSelection)                            {
				if (JOptionPane.showConfirmDialog(this,CultureText.get("Finished checking selection, would you like to check the rest of the text?",guiLanguage),
							CultureText.get("Finished Checking Selection",guiLanguage),JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					// For the rest of the text, checking runs from the end of the selection to the
					// end of the document, then wraps to the start and stops at the old selection
					// start.
					int oldFromPosition = fromPosition;
					moveCaretToWordEnd();
					fromPosition = theTextComponent.getCaretPosition();
					toPosition = oldFromPosition;					
					subFromPosition = fromPosition;
					subToPosition = getPlainText(theTextComponent).length();
					checkingSelection = false;
					wrapped = false;
					theTextComponent.setCaretPosition(fromPosition);
					
					try {
						getCheckerEngine().check(getPlainText(theTextComponent).substring(subFromPosition,subToPosition));
						resume();
					} catch (Exception e){
						end();
					}
				} else {end();}
	        } else
	        { if (!wrapped){
	        		wrap();	
		        } else {
		        	end();
		        }
	        }
		}
		private void wrap(){
			wrapped=true;
        	subFromPosition=0;
        	// After a wrap the check covers only the text from the start up to where it first
        	// began, toPosition, so no text is checked twice.
        	subToPosition=toPosition;
        	// The engine is given the substring from the start, so its positions are again
        	// relative to subFromPosition, which is 0 here.
        	theSpellChecker.check(getPlainText(theTextComponent()).substring(subFromPosition,subToPosition));
        	resume();
		}
		/**
		 * Event handler for the ignoreAll button.
		 * This method ignores all further occurrences of the current bad word,
		 * and resumes execution.
		 */
		private void ignoreAll() {
			// Like Ignore and Add, Ignore All shifts a copy of the bad word to document offsets
			// for its event.
			theSpellChecker.ignoreAll(theBadWord.getWord());
			Object textBox=theTextComponent();
			BadWord bw = theBadWord.copy();
			bw.shift(subFromPosition);
			fireWordIgnored(new WordIgnoredEventArgs(					
					true,
					bw,
					textBox,
					getCheckerEngine().getUndoableStatePoint(), this));
			fireSpellCheckIgnoreAll(theBadWord);
			resume();
		}
	
		/**
		 * Event handler for the Add button.
		 */
		private void addWord() {
			//add the word so it is no longer reported as an error
			theSpellChecker.addWord(theBadWord.getWord());
			BadWord bw = theBadWord.copy();
			bw.shift(subFromPosition);
			fireWordAdded(new WordAddedEventArgs(bw, getCheckerEngine().getUndoableStatePoint(),theTextComponent(),this));
			fireSpellCheckAdd(theBadWord);
			resume();
		}

		public void undo() {
			UndoableOperation op = getUndoManager().pop();
			if (op!=null)
			{															
				if (op.operationType==UndoableOperation.Ignore)
				{
					getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
					unignoreBadWord(new BadWord(op.sourceEvent.getBadWord().getWord(),op.sourceEvent.getBadWord().getStartPosition(),op.sourceEvent.getBadWord().getEndPosition()), ignoreOnceBadWords);
					resume();
				}
				else 
				if (op.operationType==UndoableOperation.IgnoreAll){
					getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
					getCheckerEngine().getIgnoreList().remove(op.sourceEvent.getBadWord().getWord());
					resume();
				}
				else
				if (op.operationType==UndoableOperation.Change)
				{
					WordChangedEventArgs changeArgs = (WordChangedEventArgs) op.sourceEvent;
					getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
					// The engine is first taken back to its earlier state, then told the
					// replacement is again the misspelling, so its internal text matches the
					// document after the undo.
					getCheckerEngine().changeBadWord(new BadWord(changeArgs.getReplacement(),
							op.sourceEvent.getBadWord().getStartPosition()-subFromPosition, 
							op.sourceEvent.getBadWord().getStartPosition()+changeArgs.getReplacement().length()-subFromPosition),
							op.sourceEvent.getBadWord().getWord());
					getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());					
					// The edited word is now shorter or longer by the length difference, so the
					// selection end is adjusted before the original word is put back.
					theTextComponent().select(op.sourceEvent.getBadWord().getStartPosition(), op.sourceEvent.getBadWord().getEndPosition()-(op.sourceEvent.getBadWord().getWord().length()-changeArgs.getReplacement().length()));
					setSelectedText(theTextComponent(),op.sourceEvent.getBadWord().getWord());
					// The range end is moved back by what makeChange moved it.
					int delta=op.sourceEvent.getBadWord().getWord().length()-changeArgs.getReplacement().length();
					subToPosition+=delta;
					if (checkingSelection) toPosition+=delta;
					resume();
				} 
				else
					if (op.operationType==UndoableOperation.ChangeAll)
					{
						WordChangedEventArgs changeAllArgs = (WordChangedEventArgs) op.sourceEvent;
						//get change indices
						ArrayList indices = changeAllArgs.getChangeIndices();
						// The first changed instance is added to the list of indices, since only
						// later instances were recorded while Change All ran.
						indices.add(new Integer(op.sourceEvent.getBadWord().getStartPosition()-subFromPosition));
						Collections.sort(indices,integerComparator);
						// Indices are undone from last to first, so undoing one instance does not
						// move the positions of the instances before it.
						for (int i=indices.size()-1;i>=0;i--)//reverse position order
						{
							int changeIndex = ((Integer) indices.get(i)).intValue();
							// Negative indices are before the checked range and are not part of
							// the engine's text, so only the document is changed for them.
							if (changeIndex>=0){
								getCheckerEngine().changeBadWord(new BadWord(changeAllArgs.getReplacement(),
										changeIndex,
										changeIndex+changeAllArgs.getReplacement().length()),op.sourceEvent.getBadWord().getWord());
								// Each instance inside the range moved the range end in makeChange.
								int lengthDelta=op.sourceEvent.getBadWord().getWord().length()-changeAllArgs.getReplacement().length();
								subToPosition+=lengthDelta;
								if (checkingSelection) toPosition+=lengthDelta;
							}
							int delta = 0;
							// Instances before the range were recorded before the wrapped text
							// changed length, so the total wrapped delta is taken off their
							// offsets.
							if (changeIndex<0) delta = changeAllArgs.getWrappedChangeDelta();
							else delta=0;
							theTextComponent().select(changeIndex+subFromPosition-delta, changeIndex+subFromPosition-delta+changeAllArgs.getReplacement().length());
							setSelectedText(theTextComponent(), op.sourceEvent.getBadWord().getWord());
						}
						// The queued Change All operation is removed, so
						// executeQueuedChangeAllOperations does not apply it again on a later
						// activation.
						changeAllOperations.remove(changeAllOperations.size()-1);
						getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
						//adjust range positions by the change in length of the wrapped text
						subFromPosition-=changeAllArgs.getWrappedChangeDelta();
						subToPosition-=changeAllArgs.getWrappedChangeDelta();
						toPosition-=changeAllArgs.getWrappedChangeDelta();
						resume();
					}
					else
						if (op.operationType==UndoableOperation.Add)
						{
							getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
							getCheckerEngine().getIgnoreList().remove(op.sourceEvent.getBadWord().getWord());
							if (getCheckerEngine().getUserDictionary()!=null){
								getCheckerEngine().getUserDictionary().removeWord(op.sourceEvent.getBadWord().getWord());
							}
							resume();
						}
			}
		}
	
		IntegerComparator integerComparator = new IntegerComparator();
		class IntegerComparator implements Comparator {
			public int compare(Object o1, Object o2) {
				Integer i1 = (Integer)o1;
				Integer i2 = (Integer)o2;
				return i1.compareTo(i2);
			}
		}
	
		/**
		 * Ends the check of the current text component and moves on 
		 * to the next one, if there is one.
		 */
		private void end(){
			// The counter moves forward before anything else, so the checks below can tell whether
			// this was the last text area.
			textAreaPtr++;
			// A strong local reference keeps the component alive while the weak reference is
			// cleared below.
			JTextComponent theTextComponent = theTextComponent();//keep existing theTextComponent in memory
			if (theTextComponent!=null) theTextComponent.removeFocusListener(this);
			removeListeners();
			running=false;
			// active is set to true here, so a later press of the ignore button ignores a word and
			// does not resume the check.
			active = true;
			if (theTextComponent!=null){
				theTextComponent.setSelectionStart(theTextComponent.getSelectionEnd());
			}
			// The text may have become shorter during the check, so toPosition is kept within the
			// document before it is used as a caret position.
			if (toPosition>getPlainText(theTextComponent).length()) toPosition=getPlainText(theTextComponent).length();
			if (theTextComponent!=null){
				theTextComponent.setCaretPosition(toPosition); //set for next range
			}		
			// The window is disposed only after the last component, so it can be reused for the
			// next text area in a list.
			if (disposeAtEnd && (textAreas==null || textAreaPtr>=textAreas.size()))this.dispose(); 	
			// The finished message appears only after the last text area and only when the check
			// was not cancelled.
			if (showMessageBoxAtEnd && !cancelled && (textAreas==null || textAreaPtr==textAreas.size())){ 
				JOptionPane.showMessageDialog(this, CultureText.get("The spelling check is complete.",guiLanguage), CultureText.get("Spelling",guiLanguage) , JOptionPane.INFORMATION_MESSAGE);
			}
			resetTextComponents();		
			if (currentHighlight != null && highlight!=null){
				//clear  highlighting for this bad word
				highlight.removeHighlight(currentHighlight);
			}
			theTextComponent = null;
			theTextComponentRef = null;
			suggestionFinder = null;
			fireSpellCheckFinished();
			if (textAreas!=null && textAreaPtr<textAreas.size()){
				JTextComponent jt =(JTextComponent) textAreas.get(textAreaPtr); 				
				jt.select(0,0);
				// The cancelled flag is passed on, so a cancel carries through the remaining text
				// areas, which end straight away in endActivation.
				check (jt, cancelled);
			} else if (disposeAtEnd) {
				this.dispose();				
			}
			
		}
		/**
		 * Dispose all objects associated with this spell checker.
		 */
		public void dispose(){
			setJTextComponentToCheck(null);
			if (theSpellChecker instanceof RapidSpellChecker)((RapidSpellChecker)theSpellChecker).dispose();			
			super.dispose();
		}	
		/**
		 * Event handler for the suggestion finder check box.
		 * @param e
		 */
		public void itemStateChanged(ItemEvent e){
			// Turning suggestions on during a check looks up suggestions for the current word
			// straight away.
			if (e.getStateChange()==ItemEvent.SELECTED){
				if (e.getItemSelectable()==suggestionFinderCheckBox){
					findSuggestions=true;
					suggestionsList.setEnabled(true);
					suggestionsLabel.setEnabled(true);
					if (active)suggestionFinder.start();
				}
			}
			else if (e.getStateChange()==ItemEvent.DESELECTED){
				if (e.getItemSelectable()==suggestionFinderCheckBox){
					findSuggestions=false;
					suggestionsList.setEnabled(false);
					suggestionsLabel.setEnabled(false);
				}
			}
		}
		/**
		 * Disables the buttons and starts the thread running the initial check.
		 */
		private void activate(){
			this.active=true;
			notInDictionaryLabel.setText(CultureText.get("Checking Document...",guiLanguage));
			ignoreButton.setEnabled(false);
			changeButton.setEnabled(false);
			changeAllButton.setEnabled(false);
			addButton.setEnabled(false);
			ignoreAllButton.setEnabled(false);		
			undoButton.setEnabled(false);
			// undoManager must already exist here. addListeners creates it through getUndoManager,
			// and check calls addListeners before activate.
			undoManager.reset();
			// A new thread is made on each activation, because a Thread object cannot be started
			// twice.
			preCheckThread=new Thread(this,"preCheckThread");
			preCheckThread.start();
		}
		protected boolean shouldEnableAddButton(){
			return theSpellChecker.getUserDictionary()!=null && theSpellChecker.getUserDictionary().isValid();
		}
		/**
		 * Enables the buttons after the initial check and moves to the first 
		 * misspelt word, or ends the check if it was cancelled.
		 */
		private void endActivation(){
			// A Cancel or close during the background check has already ended this check.
			if (theTextComponent()==null) return;
			if (!cancelled){	
				this.ignoreButton.setEnabled(true);
				notInDictionaryLabel.setText(CultureText.get(initNotInDictionaryText,guiLanguage));
				this.changeButton.setEnabled(true);
				this.changeAllButton.setEnabled(true);
				//enable add button if there's a user dicionary and it's valid
				addButton.setEnabled(shouldEnableAddButton());
				this.ignoreAllButton.setEnabled(true);	
				ignoreButton.setText(CultureText.get(initIgnoreText,guiLanguage));
				suggestionFinderCheckBox.setEnabled(true);
				running=true;
				// Change All operations queued earlier are applied again after the new check, so
				// corrections from an earlier pass are made in the fresh text too.
				executeQueuedChangeAllOperations();
				resume();
			} else {
				executeQueuedChangeAllOperations();
				end();
			}
		}
		void executeQueuedChangeAllOperations(){
			for (int i=0;i<changeAllOperations.size();i++){
					changeAll(((ChangeAllOperation)changeAllOperations.get(i)).replacement,((ChangeAllOperation)changeAllOperations.get(i)).error,null);						
			}
		}
		/**
		 * Turns off word highlighting.
		 */
		private void deactivate(){
			active=false;
			if (currentHighlight != null && highlight!=null){
				//clear  highlighting for this bad word
				highlight.removeHighlight(currentHighlight);
			}
			changeButton.setEnabled(false);
			changeAllButton.setEnabled(false);
			addButton.setEnabled(false);
			ignoreAllButton.setEnabled(false);
			undoButton.setEnabled(false);
			ignoreButton.setText(CultureText.get("Resume",guiLanguage));
			resetTextComponents();			
			// The selection is collapsed so that editing the document while paused does not
			// replace the highlighted word.
			theTextComponent().setSelectionEnd(theTextComponent().getSelectionStart());
		}
	
		/**
		 * Builds the components of the window.
		 */
		protected void buildGUI()  throws Exception {
			JPanel notInDictionaryTextHolder = new JPanel();
			JPanel suggestionsButtonHolder = new JPanel();
			GridLayout gridLayout1 = new GridLayout(0,1);
			JPanel suggestionsTextHolder = new JPanel();
			JPanel notInDicPanel = new JPanel();
			JPanel suggPanel = new JPanel();
			GridLayout gridLayout2=new GridLayout(0,1);
			GridLayout undoCancelGridLayout = new GridLayout(1,0);
			undoCancelGridLayout.setHgap(5);
			JPanel notInDictionaryButtonHolder = new JPanel();
			JPanel undoCancelButtonHolder = new JPanel();
			undoCancelButtonHolder.setLayout(undoCancelGridLayout);
			Box verticalBoxHolder = Box.createVerticalBox();
			Box box5 = Box.createHorizontalBox();
			Box box4 = Box.createVerticalBox();
			Box box2 = Box.createHorizontalBox();
			Box box3 = Box.createVerticalBox();
			Box box1 = Box.createHorizontalBox();
			Box box7 = Box.createHorizontalBox();	
			ignoreButton.setText(CultureText.get("Ignore",guiLanguage));
			ignoreButton.setEnabled(false);
			// The ignore button size is fixed, so its text changing between Ignore and Resume does
			// not change the layout.
			ignoreButton.setMaximumSize(new Dimension(57, 15));
			ignoreButton.setMinimumSize(new Dimension(57, 15));
			ignoreButton.setPreferredSize(new Dimension(57, 15));
			ignoreButton.setMargin(new Insets(0, 10, 0, 10));
			ignoreButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));  
			ignoreAllButton.setMargin(new Insets(0, 10, 0, 10));
			ignoreAllButton.setText(CultureText.get("Ignore All",guiLanguage));	
			ignoreAllButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
																			 
			ignoreAllButton.setEnabled(false);		
			gridLayout2.setColumns(1);
			gridLayout2.setRows(0);
			gridLayout2.setVgap(5);
			//layout notInDictionaryButtonHolder
			notInDictionaryButtonHolder.setLayout(gridLayout2);
			notInDictionaryButtonHolder.setPreferredSize(new Dimension(95, 63));
			queryWordPane.setToolTipText("");
			queryWordPane.setEditable(true);
			queryWordPane.setColumns(30);
			queryWordPane.setRows(4);
			addButton.setMargin(new Insets(0, 10, 0, 10));
			addButton.setText(CultureText.get("Add",guiLanguage));
			addButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			addButton.setEnabled(false);	
			notInDictionaryLabel.setAlignmentX(0.0F);
			notInDictionaryLabel.setMaximumSize(new Dimension(200, 19));
			notInDictionaryLabel.setPreferredSize(new Dimension(300, 19));
			notInDictionaryLabel.setHorizontalAlignment(SwingConstants.LEFT);
			notInDictionaryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			notInDictionaryLabel.setText(CultureText.get("Not in Dictionary:",guiLanguage));	
			notInDictionaryLabel.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			notInDictionaryTextHolder.setAlignmentX(0.0F);
			JScrollPane notInDictionaryScrollPane = new JScrollPane (queryWordPane,
			                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
			notInDictionaryScrollPane.setPreferredSize(new Dimension (245, 80));
			notInDictionaryScrollPane.setMinimumSize(new Dimension (245, 80));
			changeAllButton.setMargin(new Insets(0, 10, 0, 10));
			changeAllButton.setText(CultureText.get("Change All",guiLanguage));	
			changeAllButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			changeAllButton.setEnabled(false);			
			undoButton.setMargin(new Insets(0, 10, 0, 10));
			undoButton.setText(CultureText.get("Undo",guiLanguage));		
			undoButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			undoButton.setEnabled(false);
			cancelButton.setText(CultureText.get("Cancel",guiLanguage));
			cancelButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			suggestionsList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			suggestionsButtonHolder.setLayout(gridLayout1);
			suggestionsButtonHolder.setPreferredSize(new Dimension(95, 46));
			changeButton.setMargin(new Insets(0, 10, 0, 10));
			changeButton.setText(CultureText.get("Change",guiLanguage));		
			changeButton.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			changeButton.setEnabled(false);		
			gridLayout1.setColumns(1);
			gridLayout1.setRows(0);
			gridLayout1.setVgap(5);
			suggestionsLabel.setAlignmentY(0.0F);
			suggestionsLabel.setMaximumSize(new Dimension(200, 17));
			suggestionsLabel.setPreferredSize(new Dimension(200, 17));
			suggestionsLabel.setHorizontalAlignment(SwingConstants.LEFT);
			suggestionsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			suggestionsLabel.setText("");
			suggestionsLabel.setFont(new java.awt.Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
			suggestionsLabel.setEnabled(findSuggestions);
			suggPanel.add(box3, null);
			box1.add(suggestionsTextHolder, null);
			suggestionsList.setEnabled(findSuggestions);
			JScrollPane suggestionsScrollPane = new JScrollPane (suggestionsList,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
			);	
	
			suggestionsTextHolder.add(suggestionsScrollPane, null);
			suggestionsScrollPane.setPreferredSize(new Dimension (245, 80));
			suggestionsScrollPane.setMinimumSize(new Dimension (245, 80));
			box1.add(suggestionsButtonHolder, null);
			suggestionsButtonHolder.add(changeButton, null);
			suggestionsButtonHolder.add(changeAllButton, null);
	
			suggestionsButtonHolder.add(new JPanel(), null);		  	  
			box3.add(box7, null);
	
			box7.add(suggestionsLabel, null);
			box7.add(Box.createHorizontalGlue(), null);		
			box3.add(box1, null);
			Box toggleSuggBox = Box.createHorizontalBox();
			toggleSuggBox.setMinimumSize(new Dimension(100,26));
			toggleSuggBox.setPreferredSize(new Dimension(100, 26));
			suggestionFinderCheckBox.setFont(new java.awt.Font(suggestionFinderCheckBox.getFont().getFamily(), suggestionFinderCheckBox.getFont().getStyle(), 11));
			toggleSuggBox.add(suggestionFinderCheckBox, null);
			toggleSuggBox.add(Box.createHorizontalGlue());
			toggleSuggBox.add(undoCancelButtonHolder);
			undoCancelButtonHolder.add(undoButton);
			undoCancelButtonHolder.add(cancelButton);
			box3.add(toggleSuggBox, null);
			suggestionFinderCheckBox.setEnabled(false);
			verticalBoxHolder.add(notInDicPanel, null);
			verticalBoxHolder.add(suggPanel, null);
			box4.add(box5, null);
			box4.add(box2, null);
			
			box5.add(notInDictionaryLabel, null);
			box5.add(Box.createHorizontalGlue(), null);
			box2.add(notInDictionaryTextHolder, null);
			notInDictionaryTextHolder.add(notInDictionaryScrollPane, null);
			
			box2.add(notInDictionaryButtonHolder, null);
			notInDictionaryButtonHolder.add(ignoreButton, null);
			notInDictionaryButtonHolder.add(ignoreAllButton, null);
			// The Add button is always put in the layout so it can be shown later. It stays hidden
			// until a valid user dictionary is set.
			if (theSpellChecker.getUserDictionary()!=null && theSpellChecker.getUserDictionary().isValid()){
				notInDictionaryButtonHolder.add(addButton, null);
			} else {
				notInDictionaryButtonHolder.add(addButton, null);
				addButton.setVisible(false);
				addButton.setEnabled(false);//disable until user dic is set
			}
	
			notInDicPanel.add(box4, null);
			this.setResizable(false);
			this.getContentPane().add(verticalBoxHolder, BorderLayout.CENTER);
		}
		public void focusGained(FocusEvent e) {
			if (e.getSource()==queryWordPane){
				suggestionsList.clearSelection();
			}
			//pause the check when the checked component gains focus
			if (e.getSource()==this.theTextComponent()){
				// Temporary focus changes, such as a popup, do not pause the check. Only a real
				// move of focus into the document does.
				if (running && !e.isTemporary()){
					deactivate();
				}
			}
		}
		public void focusLost(FocusEvent e) {	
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
		 * Presume all text that resembles a URL or an email address is correctly 
		 * spelled? 
		 */
		public boolean getIgnoreURLsAndEmailAddresses() {
			return theSpellChecker.getIgnoreURLsAndEmailAddresses();
		}
		/**
		 * Presume all text that resembles a URL or an email address is correctly 
		 * spelt? 
		 */
		public void setIgnoreURLsAndEmailAddresses(boolean value) {
			theSpellChecker.setIgnoreURLsAndEmailAddresses(value);
		}
		
		/**
		 * Whether the V2 parser is used to identify tokens.
		 */
		public boolean getV2Parser(){
			return theSpellChecker.getV2Parser();
		}
		
		/**
		 * Sets whether the V2 parser is used to identify tokens.
		 */
		public void setV2Parser(boolean value){
			theSpellChecker.setV2Parser(value);
		}
		
		public void addSpellCheckListener(SpellCheckListener l){
			if (l==null){
				throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
			}
			synchronized (spellCheckListeners) {
				spellCheckListeners.add(l);
			}
		}
		public void removeSpellCheckListener(SpellCheckListener l){
			if (l==null){
				throw new NullPointerException("null SpellCheckListener passed to removeSpellCheckListener.");
			}
			synchronized (spellCheckListeners) {
				spellCheckListeners.remove(l);
			}
		}
		public synchronized SpellCheckListener[] getSpellCheckListeners(){
			return (SpellCheckListener[]) spellCheckListeners.toArray(new SpellCheckListener[0]);
		}
		private void fireSpellCheckStarted(){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}
			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckStarted(event);
			}
		}
		private void fireSpellCheckFinished(){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}
			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckFinished(event);
			}
		}
		private void fireSpellCheckIgnore(BadWord word){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckIgnore(event, word);
			}
		}
		private void fireSpellCheckChange(BadWord word){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckChange(event, word);
			}
		}
		private void fireSpellCheckIgnoreAll(BadWord word){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckIgnoreAll(event, word);
			}
		}
		private void fireSpellCheckChangeAll(BadWord word){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckChangeAll(event, word);
			}
		}
		private void fireSpellCheckAdd(BadWord word){
			SpellCheckEvent event = new SpellCheckEvent(this);
			ArrayList lv=null;
			synchronized (this){
				lv=(ArrayList)spellCheckListeners.clone();
			}			
			for (int i=0;i<lv.size();i++){
				((SpellCheckListener)lv.get(i)).spellCheckAdd(event, word);
			}
		}
	
		/**
		 * Clear text in the word pane and the suggestion list.
		 */
		private void resetTextComponents(){
			queryWordPane.setText("");
			String[] b=new String[0];
			suggestionsList.setListData(b);	
		}
		/**
		 * Sets the range to check, from the selection if there is one, 
		 * otherwise from the caret position to the end of the text.
		 */
		private void setEnterState(){
			JTextComponent theTextComponent = theTextComponent();
			moveCaretToWordStart();
			// A selection is checked exactly, with its end moved out to the end of a word so a
			// word cut in half is not reported.
			if (theTextComponent.getSelectionEnd()>theTextComponent.getSelectionStart()){
				checkingSelection=true;
				fromPosition=theTextComponent.getSelectionStart();
				toPosition=findWordEnd(theTextComponent.getSelectionEnd());
				subFromPosition = fromPosition;
				subToPosition = toPosition;
			}
			else {//Begin check from the beginning of this word
				fromPosition=theTextComponent.getCaretPosition();
				// When there is no selection, toPosition equals the starting caret. After reaching
				// the end of the text the check wraps and stops there.
				toPosition=fromPosition;
				subFromPosition = fromPosition;
				subToPosition = getPlainText(theTextComponent).length();
				checkingSelection=false;
				wrapped=false;
			}
			// The engine is given only this substring, so every position it returns is relative to
			// subFromPosition.
			textToCheck = getPlainText(theTextComponent).substring(subFromPosition,subToPosition);
		}
		/**
		 * Returns the whole text of the component's document.
		 */
		String getPlainText(JTextComponent theTextComponent){
			try {
				return theTextComponent.getDocument().getText(0,theTextComponent.getDocument().getLength());
			} catch (BadLocationException e){
				e.printStackTrace();
				return "";
			}
		}


		public void run(){
			try {
				// The short pause lets the window finish showing before the engine starts the full
				// check of textToCheck.
				Thread.sleep(600);
			} catch (Exception e){
				
			}
			//the actual check
					synchronized (theSpellChecker){
						// The check runs on this background thread while the window stays usable;
						// the lock keeps the engine from being driven from two threads at once.
						theSpellChecker.check(textToCheck);
					}	
		    Runnable endActivationRunner = new Runnable () {
		        public void run () {
		        	endActivation();
		        }
		    };
		    // endActivation changes Swing components, so it is handed back to the event dispatch
		    // thread and not called from this worker thread.
		    SwingUtilities.invokeLater (endActivationRunner);
		    endActivationRunner = null;
	      }
		  Object currentHighlight = null;
		/**
		 * Selects and highlights the supplied bad word in the text component.
		 * @param theBadWord The BadWord to select, relative to subFromPosition.
		 */
		private void selectText(BadWord theBadWord){
			JTextComponent theTextComponent = theTextComponent();
			// Bad word positions from the engine are relative to the checked substring, so
			// subFromPosition is added to get document offsets. For example, a word at 3..8 in a
			// range starting at 120 is selected at 123..128.
			theTextComponent.setCaretPosition(theBadWord.getStartPosition()+subFromPosition);
	        theTextComponent.moveCaretPosition(theBadWord.getEndPosition()+subFromPosition);   
	        if (currentHighlight != null && highlight!=null){
				//clear  highlighting for this bad word
				highlight.removeHighlight(currentHighlight);
	        }
	        // The highlighter is fetched again on each call because the checked component can
	        // change between calls, for example when a list of text areas is checked one after
	        // another.
	        highlight = (DefaultHighlighter)theTextComponent.getHighlighter();
	        try {
	        // Any failure to add the highlight is swallowed, so a bad range only costs the
	        // highlight and the selection made above still stands.
	        currentHighlight=highlight.addHighlight(theBadWord.getStartPosition()+subFromPosition, theBadWord.getEndPosition()+subFromPosition, highlightPainter);
	            
	        } catch (Exception e){
	        }
		}

		/**
		 * Edits the JTextComponent in first instance to correct the 
		 * word that is currently misspelt, substituting the contents
		 * of 'query' with the suggestion. Calls String makeChange(boolean).
		 * @return The word that has been substituted for this misspelt word.
		 */
		protected String makeChange() {
			return makeChange(false);
		}
		/**
		 * Edits the JTextComponent in first instance to correct the 
		 * word that is currently misspelt, substituting the contents
		 * of 'query' with the suggestion.
		 * @param inChangeAllProcess Indicates whether change all is taking place.
		 * @return The word that has been substituted for this misspelt word.
		 */
		protected String makeChange(boolean inChangeAllProcess) {
			String newWord = getChosenCorrection();
			// This fallback repeats the one in getChosenCorrection, which already returns the
			// query text when nothing is selected.
			if (newWord==null)newWord = queryWordPane.getText();//if no word selected from list, use word text
			// The trailing space of a duplicate is removed only for a single Change. During Change
			// All every instance is replaced normally.
			return makeChange(inChangeAllProcess,newWord,theBadWord.getReason()==BadWord.REASON_DUPLICATE && !inChangeAllProcess);
		}

		String getChosenCorrection() {
			String newWord = (String) suggestionsList.getSelectedValue();						
			if (newWord==null)newWord = queryWordPane.getText();//if no word selected from list, use word text
			return newWord;
		}
		/**
		 * Edits the JTextComponent in first instance to correct the 
		 * word that is currently misspelt, substituting the contents
		 * of 'query' with the suggestion.
		 * @param inChangeAllProcess Indicates whether change all is taking place.
		 * @return The word that has been substituted for this misspelt word.
		 */
		protected String makeChange(boolean inChangeAllProcess, String newWord, boolean removeDuplicate) {
			JTextComponent theTextComponent = theTextComponent();
			int wLength=theBadWord.getWord().length();
			//remove 'dup' word and preceding space
			if (theBadWord.getReason()==BadWord.REASON_DUPLICATE && !inChangeAllProcess) {
				newWord = "";
				theBadWord.setStartPosition(theBadWord.getStartPosition()-1);
				theBadWord.setWord(" " + theBadWord.getWord());
				wLength=theBadWord.getWord().length();
				theTextComponent.select(theBadWord.getStartPosition()+subFromPosition,theBadWord.getEndPosition()+subFromPosition); //select word
			}
			try {
				theSpellChecker.changeBadWord(newWord);
				setSelectedText(theTextComponent, newWord);
				// subToPosition tracks the end of the range as the text grows or shrinks. For
				// example, replacing a 5-letter word with a 7-letter one moves the end 2
				// characters to the right.
				subToPosition+=newWord.length()-wLength;
				// toPosition only follows the edit while a selection is checked. When the check is
				// not limited to a selection, toPosition marks where the check began, which is
				// before the edited text.
				if (checkingSelection){
					toPosition+=newWord.length()-wLength;
				}
			} catch (NoCurrentBadWordException e){
				e.printStackTrace();
			}
			return newWord;	
		}
		private void setSelectedText(JTextComponent theTextComponent, String newWord){
			if (theTextComponent instanceof JTextPane){
				JTextPane theJEditor = (JTextPane)theTextComponent;
				int selStart = theJEditor.getSelectionStart();
				int selEnd = theJEditor.getSelectionEnd();
				// The character attributes of the selected text are saved first, because
				// replaceSelection alone would give the new text the attributes at the insertion
				// point.
				Vector atts = new Vector(selEnd-selStart);
				for (int i=selStart;i<selEnd;i++){
					atts.add(theJEditor.getStyledDocument().getCharacterElement(i).getAttributes());
				}		
				theJEditor.replaceSelection(newWord);		      
		        // Attributes are copied back one character at a time, as far as both the old and
		        // the new word reach.
		        for (int i=selStart;i<selEnd && i<newWord.length()+selStart;i++){        
		        	theJEditor.getStyledDocument().setCharacterAttributes(i,1,(AttributeSet)atts.get(i-selStart),true);
		        }
		        // If the new word is longer than the old one, the extra characters take the
		        // attributes of the old word's last character.
		        if (selEnd-selStart<newWord.length() && selEnd>selStart){
		        	theJEditor.getStyledDocument().setCharacterAttributes(selEnd,newWord.length()-(selEnd-selStart),(AttributeSet)atts.get(selEnd-selStart-1),true);
		        } 
			} else {
				theTextComponent.replaceSelection(newWord);
			}
		}
}
