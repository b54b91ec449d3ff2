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
import java.awt.Dialog;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

/**
 * Non-modal-capable spell-check dialog. The engine works on a substring of the component text
 * starting at subFromPosition, and all offsets shown to the component are shifted by that amount.
 */
public class RapidSpellGUIDialog extends JDialog
	implements
		ActionListener,
		ItemListener,
		Runnable,
		FocusListener,
		UndoEventListener
	{
  
	
	int guiLanguage = 10001;
	
	/**
	 * The Spell Checker object to be used by the dialog to control
	 * the operation of the spell check.
	 */
	protected ICheckerEngine  theSpellChecker = new RapidSpellChecker();
	
	/**
	 * Constructor.
	 */
	public RapidSpellGUIDialog()
		{
		super();
		init();
		}
	
	public RapidSpellGUIDialog(Dialog owner) {
		super(owner);
		init();
	}

	public RapidSpellGUIDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		init();
	}

	public RapidSpellGUIDialog(Dialog owner, String title) {
		super(owner, title);
		init();
	}

	public RapidSpellGUIDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	public RapidSpellGUIDialog(JFrame owner) {
		super(owner);
		init();
	}

	public RapidSpellGUIDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	public RapidSpellGUIDialog(JFrame owner, String title) {
		super(owner, title);
		init();
	}

	public RapidSpellGUIDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}
	
	//did the user press the x button on dialog?
	 class GUIWindowAdapter extends WindowAdapter{
	 public void windowClosing(WindowEvent e)
		 {
		 cancelled = true;
		 disposeAtEnd = true;
			end ();
		 }
	 }
	 GUIWindowAdapter windowAdapter = new GUIWindowAdapter();
	
	
	 String initIgnoreText;
	 String initSuggestionText;
	 String initNotInDictionaryText;
	
	 //it is possible to send more than one text area
	 //to this checker to check, if this is the case, then
	 //this arraylist will contain those text components.
	 ArrayList textAreas;
	 //the textArea currently being checked
	 int textAreaPtr;

	
	/**
	 * Performs the initialization of the GUI.
	 */
	void init()
	{
		//default setting for max anagram size is 5, it is the best setting for GUI.
		theSpellChecker.setMaximumAnagramLength(5);
		//consideration range used by the GUI SpellChecker
		theSpellChecker.setConsiderationRange(5000);
		//default setting in GUI SpellChecker is to ignore URLs and email addresses
		this.setIgnoreURLsAndEmailAddresses(true);
		//default setting in GUI SpellChecker is to include usrdictionary in suggestions
		this.setIncludeUserDictionaryInSuggestions(true);
		
		
		setTitle(CultureText.get("Spelling", guiLanguage));
		// Closing is routed through GUIWindowAdapter, so a close behaves like Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		try
		{
			buildGUI();
			// Captured after buildGUI so they hold the labels as built.
			initIgnoreText = ignoreButton.getText();
			initSuggestionText = suggestionsLabel.getText();
			initNotInDictionaryText = notInDictionaryLabel.getText();
		}
		catch (Exception e)
		{
			// A failed build disposes the dialog, but pack() still runs.
			e.printStackTrace();
			dispose();
		}
		pack();
	}


	
	ArrayList changeAllOperations = new ArrayList();
	ArrayList ignoreOnceBadWords;
	
	/**
	 * One Change All, kept so it can be replayed after a background check and popped on undo.
	 */
	class ChangeAllOperation{
		public String error;
		public String replacement;
		public ChangeAllOperation(String replacement, String error){
			this.error = error;
			this.replacement = replacement;
		}
	}
	
	/**
	 * Sets the list of bad words that will be ignored once,
	 * i.e., Spell Check will skip these misspellings when they
	 * come up.
	 */
	public void setIgnoreOnceBadWords (ArrayList badWords)
		{
		// The list is kept by reference, and undo removes entries from it. Entries are compared in
		// component offsets.
		ignoreOnceBadWords = badWords;
		}
	
	/** The dialog is not modal, it continues to
	   *  work with an active program.  This boolean
	   *  variable refers to whether the dialog is working
	   *  at the moment. */
	private boolean active;
	
	/** The dialog is allowed to check a selection of text,
	   *  only the 'selection' variable will be true if this option
	   *  has been used. */
	private boolean checkingSelection;
	
	/** The text component that the dialog is checking
	   *  the words of. */
	protected WeakReference theTextComponentRef;

	  //return the weak reference of the text component being checked.
	 protected JTextComponent theTextComponent()
		 {
		 try
			 {
			 if(theTextComponentRef == null)
				 return null;
			 return (JTextComponent)theTextComponentRef.get();
			 }
		 catch(Exception e)
			 {
			 return null;
			 }
		  }	  
	
	/**
	 * Returns the version number for Check Dialog.
	 */
	public static String getVersion()
		{
		return RapidSpellAsYouType.version;
		}
	
	
	/**
	 * Whether suggestions will be found or not found.
	 */
	protected boolean findSuggestions = true;
	
	/**
	 * Whether spell check has checked the entire text once.
	 */
	private boolean wrapped;
	
	/**
	 * The word most recently found by the spell checker as
	 * to be an error.
	 */
	private BadWord theBadWord;
	
	/**
	 * Does the tokenizing of the text according to a given
	 * locale.
	 */
	private AdvancedTextBoundary wordIt = new AdvancedTextBoundary();
	
	/**
	 * Buttons.
	 */
	protected JButton
			changeButton = new JButton();
	protected JButton
			ignoreButton = new JButton();
	protected JButton
			ignoreAllButton = new JButton();
	protected JButton
			addButton = new JButton();
	protected JButton 
			changeAllButton =  new JButton();
	protected JButton undoButton = new JButton();
	protected JButton 
			cancelButton =  new JButton();
	
	protected JCheckBox suggestionFinderCheckBox =
		 new JCheckBox
			(CultureText.get("Find Suggestions?", guiLanguage),
					findSuggestions);
	
	/**
	 * The query word box.
	 */
	protected final JTextArea queryWordPane = 
		new JTextArea();
	
	/**
	 * The suggested words list.
	 */
	protected final JList suggestionsList = 
		new JList();
	
	
	/**
	 * The variable definition for being in the PHONETIC style of suggestion finding.
	 */
	public static int PHONETIC_SUGGESTIONS = 1;
	
	/**
	 * The variable definition for being in the HASHING style of suggestion finding.
	 */
	public static int HASHING_SUGGESTIONS = 2;
	
	
	
	/**
	 * The position (offset) of the start of the text
	 * that will be examined for errors and the end text.
	 */
	private int fromPosition, toPosition;
	
	
	/**
	 * The start and end of the section of text currently being checked.
	 */
	private int subFromPosition, subToPosition;
	
	/**
	 * The labels that are situated directly above the
	 * suggestion text field and the "Not in dictionary"
	 * text field description labels.
	 */
	protected JLabel suggestionsLabel = new JLabel();
	protected JLabel notInDictionaryLabel = new JLabel();
	
	/**
	 * The automatic suggestion finder for this dialog.
	 */
	private SuggestionFinder suggestionFinder;
	
	/**
	 * To allow performing of check operation on a thread.
	 */
	private Thread preCheckThread;

	/**
	 * DefaultHighlighter to manage the highlighting of found mispelled
	 * texts in the text window.
	 */
	DefaultHighlighter highlight;
	
	DefaultHighlighter.DefaultHighlightPainter highlightPainter;
	
	/**
	 * The color to highlight the text when bad words are found.
	 */
	Color highlightColor = new Color(200, 200, 255);
	
	/**
	 * States if the dialog show the messagebox when completed.
	 */
	boolean showMessageBoxAtEnd = true;
	
	  /**
	   * Status to check whether the spell check was cancelled or not.
	   */
	  boolean cancelled = false;
	  
	  //ArrayList to hold the listeners to Spell Checking events.
	  ArrayList spellCheckListeners = new ArrayList(2);
	  
	  /**
	   * Whether the dialog is disposed when checking ends.
	   */
	  public boolean disposeAtEnd = true;
	  
	  /**
	   * Whether the evaluation message box still has to be shown.
	   */
	  boolean evalMessageBoxHasntBeenShown = true;
	  
	  boolean running = false;
	  
	  String textToCheck = "";
	  
	  /**
	   * Processes action events fired by buttons
	   */
	  public void actionPerformed (ActionEvent e)
	    {
			// Cancel and closing the window both mark the check cancelled and end it; end()
			// disposes the dialog.
			if (e.getSource()==cancelButton)
		  {
		  cancelled = true;
		  //terminate rapid spell check
			  disposeAtEnd = true;
			  end ()
			  ;  
		  
		  }
			  
	    if (e.getSource()==changeButton)
	    	changeWord ();
	    if (e.getSource()==changeAllButton)
	    	changeAll ();
	    // When inactive, the Ignore button acts as Resume (see deactivate): the range is read
	    // again from the caret or selection and the background check restarts.
	    if (e.getSource()==ignoreButton)
	    {
	       if (active)
		ignore ();
	       else
	       {
		setEnterState ();
		activate ();
	    }}
	    
	    if (e.getSource()==addButton)
	    	addWord ();
	    if (e.getSource()==ignoreAllButton)
	    	ignoreAll ();
	    
	    if (e.getSource() == undoButton)
	    	undo ();
	    }
	
	  public void bufferEmptied(EventObject e)
	  {
		  undoButton.setEnabled(false);
	  }
	  
	  public void bufferAddedTo(EventObject e)
	  {
		  undoButton.setEnabled(true);
	  }
	
	  /**
	   * This method allows the parameters of the GUI
	   * Dialog to be setup and then shown, calling this
	   * method will cause the GUI dialog to be shown and 
	   * checking to begin.  If a TextComponent has been 
	   * set for this GUI Dialog to check then the 
	   * check begins from the start of the text or start
	   * of however much text the user selected, otherwise nothing will be checked.
	   * @throws NullJTextComponentException 
	   */
	  public void check ()
	  	throws
	  	NullJTextComponentException
	  	{
		check (false);
	  	}
	  
	  /**
	   * 
	   * @throws NullJTextComponentException 
	   */
	  void check (boolean cancelled)
	  	throws
	  	NullJTextComponentException
	  	{
		// The evaluation notice is shown at most once per dialog instance.
		if (theTextComponent() == null)
			throw new NullJTextComponentException("Use setJTextComponentToCheck() before calling check().");
		Key.init();
		if (Key.ver.equals("evaluation") && evalMessageBoxHasntBeenShown)
		{
			JOptionPane.showMessageDialog(this, "Welcome to the Ralvanix RapidSpell Evaluation.", "Evaluation", JOptionPane.INFORMATION_MESSAGE);
			evalMessageBoxHasntBeenShown = false;
		}
		//always reset the position to the top before startign of the beggining
		if (textAreas != null && textAreas.size() > 1)
			theTextComponent().setCaretPosition(0);
	  	// Listeners are removed before being added again, so repeated checks do not register this
	  	// dialog twice.
	  	removeListeners ();
	  	addListeners ();
	  	wrapped = false;
	  	this.cancelled = cancelled;
	  	suggestionFinder = 
			new SuggestionFinder
				(suggestionsList, theSpellChecker, suggestionsLabel, guiLanguage, initSuggestionText);
	  	// setEnterState must run before activate, because the background thread reads textToCheck.
	  	setEnterState ();
	  	activate ();
	  	fireSpellCheckStarted();

	  	// For a modal dialog this call blocks until the dialog closes, so everything above must
	  	// already be set up.
	  	setVisible (true);
	  	}
	  
	  /**
	   * Used when checking multiple JTextComponents, they are 
	   * accepted as Lists of JTextComponents.
	   * @throws NullPointerException if the textComponent passed is null.
	   */
	  public void check (ArrayList textAreas)
	  	throws
	  	NullPointerException
	  	{
		this.textAreas = textAreas;
		this.textAreaPtr = 0;
	  	check ((JTextComponent)textAreas.get(textAreaPtr), false);
	  	}

	  /**
	   * Used when checking single JTextComponents
	   * as it is accepted as a parameter (or by calling setJTextComponent).
	   * @throws NullPointerException if the textComponent passed is null.
	   */
	  public void check(JTextComponent textComponent)
	  	throws
	  	NullPointerException
	  	{
	  	check (textComponent, false);
	  	}
    
	  /**
	   * Used when checking single JTextComponents
	   * as it is accepted as a parameter (or by calling setJTextComponent).
	   * @throws NullPointerException if the textComponent passed is null.
	   */
	  void check(JTextComponent textComponent, boolean cancelled)
	  	throws
	  	NullPointerException
	  	{
	  	setJTextComponentToCheck (textComponent);
		try
		{
			check (cancelled);
		}
		catch (NullJTextComponentException e)
		{
			throw new NullPointerException("Null JTextComponent set to check.");
		}
	  	}
    
	  /**
	   * Returns if the user cancelled the Spell Check or not.
	   */
	  public boolean isCancelled ()
	  	{
	  	return cancelled;
	  	}
	  
	  
	  
	  /**
	   * States whether at the end of the spell check
	   * if a finished message box will be shown or not.
	   * @param b
	   */
	  public void setShowFinishedMessageBox (boolean b)
	  	{
		showMessageBoxAtEnd = b;
	  	}
	  
	  /**
	   * Returns if the spell check will display a message box when finished
	   * @return if the spell check will display a message box when finished
	   */
	  public boolean isShowFinishedMessageBox()
		  {
		  return showMessageBoxAtEnd;
		  }
	  
	    /** Sets the JTextComponent to check - only use _before_ calling check() */
	  public void setJTextComponentToCheck (JTextComponent textComponent)
	    {		
		if (textComponent == null)
			{			
			if (theTextComponent() != null){
				theTextComponent().removeFocusListener(this);
				}
			theTextComponentRef = null;
			highlightPainter = null;
			}
		else
			{
			if(theTextComponent() != null) theTextComponent().removeFocusListener(this);
			
			// Held weakly, so the dialog does not keep the component alive. theTextComponent()
			// returns null once it has been collected or after end().
			theTextComponentRef = new WeakReference(textComponent);
			// The painter is reset to the component's selection color, so setHighlightColor has to
			// be called after this to take effect.
			highlightPainter = new DefaultHighlighter.DefaultHighlightPainter (textComponent.getSelectionColor());
			// The focus listener moves from the old component to the new one, so only focus on the
			// checked component can deactivate the dialog.
			theTextComponent().addFocusListener (this);
			// toPosition starts at the full text length, and setEnterState sets it again when
			// checking starts.
			toPosition = getPlainText(theTextComponent()).length();
			wrapped = false;
			}
	    }
	  
	  /**
	   * Sets the color that text-to-change will be highlighted with when
	   * a bad word is found.
	   * @param c
	   * @throws NullPointerException if the Color passed is null.
	   */
	  public void setHighlightColor (Color c)
	  throws
	  NullPointerException
	  	{
		if (c == null)
			throw new NullPointerException("Null Color passed to setHighlightColor().");
		highlightColor = c;
		highlightPainter = new DefaultHighlighter.DefaultHighlightPainter (c);
	  	}
	  
	  
	  public Color getHighlightColor ()
	  	{
		return highlightColor;
		}
	  
	  		
	    /** Sets the user dictionary file.
			*/
	  	public void setUserDictionaryFile (File userDictionaryFile)
	  	throws
	  	NullPointerException
	  		{
			if (userDictionaryFile == null)
				throw new NullPointerException("Null File passed to setUserDictionaryFile(File " +
						"userDictionaryFile) - ensure userDictionaryFile parameter is not null.");
			theSpellChecker.setUserDictionary (userDictionaryFile);
			// The button is shown only for a valid user dictionary. While active it is enabled
			// without checking validity.
			if (this.theSpellChecker.getUserDictionary() != null && this.theSpellChecker.getUserDictionary().isValid())
				addButton.setVisible (true);
			if (active)
				addButton.setEnabled (true);
	  		}
	  	
	    /** Retrieves the File path of the main dictionary file.
		*/
		public String getDictFilePath()
		{
			return theSpellChecker.getDictFilePath();
		}
		
		/** Sets the File path of the main dictionary file.
		*/
		public void setDictFilePath(String value)
		{
			theSpellChecker.setDictFilePath(value);
		}
	  	
	    /** Get whether misspellings that concatenate two words together will be reported.
		*/
		public boolean getCheckCompoundWords()
		{
			return theSpellChecker.getCheckCompoundWords();
		}
		
	    /** Set whether misspellings that concatenate two words together will be reported.
		*/
		public void setCheckCompoundWords(boolean value)
		{
			theSpellChecker.setCheckCompoundWords(value);
		}
		
	    /** Get whether split words will be suggested
		*/
		public boolean getSuggestSplitWords()
		{
			return theSpellChecker.getSuggestSplitWords();
		}
		
		/** Set whether split words will be suggested
		*/
		public void setSuggestSplitWords(boolean value)
		{
			theSpellChecker.setSuggestSplitWords(value);
		}
	
		/** Get whether words with digits or special characters will be skipped
		*/
		public boolean getIgnoreWordsWithDigits()
		{
			return theSpellChecker.getIgnoreWordsWithDigits();
		}
		
		/** Set whether words with digits or special characters will be skipped
		*/
		public void setIgnoreWordsWithDigits(boolean value)
		{
			theSpellChecker.setIgnoreWordsWithDigits(value);
		}
	
	
	  	/** Sets the ICheckerEngine that will perform spell check operations - default one
	  	 * is RapidSpellChecker.
	  	 * @param value
	  	 */
		public void setCheckerEngine (ICheckerEngine value)
			{
			theSpellChecker = value;
			}
	  	
		public ICheckerEngine getCheckerEngine ()
			{
			return theSpellChecker;
			}
		
	  	  /** Sets the method of finding suggestions.
	  		* @param method - either PHONETIC_SUGGESTIONS or HASHING_SUGGESTIONS.
	  		*/
	    public void setSuggestionsMethod (int method)	 
	  		{
	    	// Any value other than PHONETIC_SUGGESTIONS selects hashing.
	    	if (method == PHONETIC_SUGGESTIONS)
	    		theSpellChecker.setSuggestionsMethod(RapidSpellChecker.PHONETIC_SUGGESTIONS);
	    	else
	    		theSpellChecker.setSuggestionsMethod(RapidSpellChecker.HASHING_SUGGESTIONS);
	  		}
	  	
	    /** Returns the method of finding suggestions, either
	  		* PHONETIC_SUGGESTIONS or HASHING_SUGGESTIONS.
	  		@return the method of finding suggestions
	  		*/
	  	public int getSuggestionsMethod ()
	  		{
	  		if (theSpellChecker.getSuggestionsMethod() == RapidSpellChecker.PHONETIC_SUGGESTIONS)
	  				return PHONETIC_SUGGESTIONS;
	  		return HASHING_SUGGESTIONS;
	  		}

	  	/** Sets whether hyphen words should be separated.
	      * If set to true, for example, "bird-like" will be separated into "bird", followed
	      * by a hyphen and then "like".
		  */
	  	public void setSeparateHyphenWords (boolean f)
	  	{
			// The engine and the dialog's tokenizer are kept in step, because word boundaries from
			// wordIt drive caret adjustment and the wrapped Change All scan.
			theSpellChecker.setSeparateHyphenWords(f);
			wordIt.separateHyphenWords = f;
	  	}
	  	
	  	/** Returns whether hyphen words are being separated or not.
	  	* @return true if hyphen words are being separated, false otherwise.
	      */
	  	public boolean getSeparateHyphenWords ()
	  	{
			return wordIt.separateHyphenWords;
	  	}
	  	
	    /** Gets whether the JTextComponent is being checked as xml.
		  */
		public boolean getIgnoreXML()
		{
			return theSpellChecker.getIgnoreXML();
		}
		
	    /** Sets whether the document is being checked as xml.
		  */
		public void setIgnoreXML(boolean value)
		{
			theSpellChecker.setIgnoreXML (value);
			// The engine and the dialog's tokenizer are kept in step.
			wordIt.ignoreXML = value;
		}
		
	    /** Get whether hyphenated phrases are checked. (e.g. book-shop).
		  */
		public boolean getLookIntoHyphenatedText()
		{
			return theSpellChecker.getLookIntoHyphenatedText();
		}
		
	    /** Set whether hyphenated phrases are checked. (e.g. book-shop).
		  */
		public void setLookIntoHyphenatedText(boolean value)
		{
			theSpellChecker.setLookIntoHyphenatedText(value);
		}
	  	
	    /** Returns the type of scanning that is being used to determine words.
	      *	@return the type of scanning that is being used to determine words.
	      */
	  	public int getLanguageParser ()
	  		{
	  		return wordIt.languageParsing;
	  		}
	  	
	    /** Sets the type of scanning that is used to determine words.
	      *	@param language - the type of scanning.
	      */
	  	public void setLanguageParser (int language)
	  	{
			// The engine and the dialog's tokenizer are kept in step.
			wordIt.languageParsing = language;
			theSpellChecker.setLanguageParser(language);
		}
	    
		/**
		* Returns the language of the dialog's user interface text.
		* @return the language of the dialog's user interface text
		*/
	    public int getGUILanguage() {
	      return guiLanguage;
	    }
		
		/**
		* Sets the language of the dialog's user interface text.
		* @param value the language of the dialog's user interface text
		*/
	    public void setGUILanguage(int value) {
	        guiLanguage = value;
	        updateUIText();
	    }
	    
	    private void updateUIText()
	    {
	    	ignoreButton.setText (CultureText.get("Ignore", guiLanguage));
	    	this.ignoreAllButton.setText (CultureText.get("Ignore All", guiLanguage));
	    	this.addButton.setText (CultureText.get("Add", guiLanguage));
	    	this.changeAllButton.setText (CultureText.get("Change All", guiLanguage));
	    	this.cancelButton.setText (CultureText.get("Cancel", guiLanguage));
	    	this.changeButton.setText (CultureText.get("Change", guiLanguage));
	    	this.undoButton.setText (CultureText.get("Undo", guiLanguage));
	    	this.suggestionFinderCheckBox.setText (CultureText.get("Find Suggestions?", guiLanguage));
	    	this.notInDictionaryLabel.setText (CultureText.get("Not in Dictionary:", guiLanguage));
	    	this.suggestionsLabel.setText (CultureText.get("Suggestions:", guiLanguage));
	    	setTitle(CultureText.get("Spelling", guiLanguage));
	    }
	    
	  		/**
	  		 * Makes the spellcheck operation to change  
	  		 */
	    	private void changeWord ()
	    	{
	            // Listeners of the spell-check event get the checker-relative word. The
	            // word-changed event gets a copy shifted to component offsets, so theBadWord
	            // itself stays checker-relative.
	            String replacement = makeChange(false);
	            fireSpellCheckChange(theBadWord);
	            BadWord bw = theBadWord.copy();
	            bw.shift(subFromPosition);
	            fireWordChanged(new WordChangedEventArgs(false, bw, replacement, getCheckerEngine().getUndoableStatePoint(), null, 0, theTextComponent(), this));
	    		resume ();
	    	}
	    	
	    	UndoManager undoManager;
	    	
	    	/**
	    	 * Returns the undo manager, creating it if needed, and registers
	    	 * this dialog as its undo event listener.
	    	 */
	    	UndoManager getUndoManager()
	    	{
	    		if (undoManager == null)
	    			undoManager = new UndoManager();
	    		// This dialog is added as an undo listener on every call. bufferAddedTo and
	    		// bufferEmptied then drive the Undo button.
	    		undoManager.addUndoEventListener(this);
	    		return undoManager;
	    	}
	    	
	    	public void addWordActionListener (WordActionListener l)
	    	{
	    		if (l == null)
	    			throw new NullPointerException("null SpellCheckListener passed to addSpellCheckListener.");
	    		synchronized (wordActionListeners)
	    			{
	    			wordActionListeners.add(l);
	    			}
	    	}
	    	
	    	public void removeWordActionListener (WordActionListener l)
	    	{
	    		if (l == null)
	    			throw new NullPointerException("null UndoEventListener passed to removeSpellCheckListener.");
	    		synchronized (wordActionListeners)
	    			{
	    				wordActionListeners.remove(l);
	    			}
	    	}
	    	ArrayList wordActionListeners = new ArrayList(2);
	    	private void fireWordChanged (WordChangedEventArgs e)
	    	{
	    		ArrayList lv = null;
	            synchronized (this)
		            {
		        	  // Dispatch runs over a copy, so a listener may add or remove listeners while
		        	  // being notified.
		        	  lv = (ArrayList) wordActionListeners.clone();
		            }
				for (int i = 0; i < lv.size(); i++)
				{
					((WordActionListener) lv.get(i)).wordChanged(e);
				}
	    	}
	    	
	    	private void fireWordIgnored (WordIgnoredEventArgs e)
	    	{
	    		ArrayList lv = null;
	            synchronized (this)
		            {
		        	  lv = (ArrayList) wordActionListeners.clone();
		            }
				for (int i = 0; i < lv.size(); i++)
				{
					((WordActionListener) lv.get(i)).wordIgnored(e);
				}
	    	}
	    	
	    	private void fireWordAdded (WordAddedEventArgs e)
	    	{
	    		ArrayList lv = null;
	            synchronized (this)
		            {
		        	  lv = (ArrayList) wordActionListeners.clone();
		            }
				for (int i = 0; i < lv.size(); i++)
				{
					((WordActionListener) lv.get(i)).wordAdded(e);
				}
	    	}
	    	
	  		/**
	  		 * Adds the action, item and focus listeners, the undo manager and the
	  		 * inner class {@link GUIWindowAdapter GUIWindowAdapter} to the dialog and its components.
	  		 */
	    	void addListeners ()
	    		{
	    		addWindowListener (windowAdapter);
	    	    cancelButton.addActionListener (this);
	    	    changeButton.addActionListener (this);
	    	    undoButton.addActionListener (this);
	    	    ignoreButton.addActionListener (this);
	    	    ignoreAllButton.addActionListener (this);
	    	    addButton.addActionListener (this);
	    	    changeAllButton.addActionListener (this);
	    	    suggestionFinderCheckBox.addItemListener (this);
	    	    queryWordPane.addFocusListener (this);
	    	    addWordActionListener(getUndoManager());
	    		}
	    	
	  		/**
	  		 * Removes the action, item and focus listeners, the undo manager and the
	  		 * inner class {@link GUIWindowAdapter GUIWindowAdapter} from the dialog and its components.
	  		 */
	    	void removeListeners ()
	    		{
	    		removeWindowListener (windowAdapter);
	    		cancelButton.removeActionListener (this);
	    		changeButton.removeActionListener(this);
	    		undoButton.removeActionListener(this);
	    		ignoreButton.removeActionListener(this);
	    		ignoreAllButton.removeActionListener (this);
				addButton.removeActionListener(this);
	    	    changeAllButton.removeActionListener(this);
	    	    suggestionFinderCheckBox.removeItemListener(this);
	    	    queryWordPane.removeFocusListener(this);
	    	    removeWordActionListener(getUndoManager());
	    		}
	    	
	  		/**
	  		 * Makes the spellcheck operation to change all the misspelled words. 
	  		 */
	    	private void changeAll ()
	    		{
	    		 // The undo state point is captured before makeChange so that undo returns the
	    		 // engine to its state before any replacement.
	    		 BadWord originalBadWord = theBadWord;
	             RapidSpellChecker.State state = getCheckerEngine().getUndoableStatePoint();
	            String replacement = makeChange();
	            changeAllOperations.add(new ChangeAllOperation(replacement, theBadWord.getWord()));
	            ArrayList changeIndices = new ArrayList();
	            // changeAll leaves theBadWord null once the engine runs out, which is why the
	            // first word is saved in originalBadWord. The undo state point is taken before any
	            // text changes.
	            int delta = changeAll(replacement, theBadWord.getWord(), changeIndices);
	            BadWord bw = originalBadWord.copy();
	            bw.shift(subFromPosition);
	            fireWordChanged(new WordChangedEventArgs(true, bw, replacement, state, changeIndices, delta, theTextComponent(), this));
	            resume();
	    		}
	    	
	    	int changeAll (String replacement, String misspelling, ArrayList changeIndices)
		    	{
		    	BadWord changedBadWord = theBadWord;
		    	int beforeChangeAllPos = theTextComponent().getCaretPosition();
			    // Every remaining bad word in the section is pulled from the engine, and only
			    // exact matches of the misspelling are replaced.
			    while ((theBadWord = getCheckerEngine().nextBadWord()) != null)
			    {
			  		if (misspelling.equals(theBadWord.getWord()))
			  		{
			  		selectText(theBadWord);
			  		makeChange (true, replacement, false);
			  		if (changeIndices != null)
			  			changeIndices.add(new Integer(theBadWord.getStartPosition()));
			  		}
			  	}
			    theTextComponent().setCaretPosition (beforeChangeAllPos);
			  	// The engine position is checker-relative, so the section start is subtracted to
			  	// resume where the user was. Ignoring the replacement stops the new words from
			  	// being reported.
			  	getCheckerEngine().setPosition(beforeChangeAllPos - subFromPosition);
			  	getCheckerEngine().ignoreAll(replacement);
	            fireSpellCheckChangeAll(changedBadWord);
	            int delta = 0;
	            // After wrapping, the engine has already covered the text before the section.
	            if (!wrapped)
	            {
	            	delta = changeWrappedWords(replacement, misspelling, changeIndices);
	            }
	            //reset to its old position
			    theTextComponent().setCaretPosition (beforeChangeAllPos);
	            return delta;
	    		}
	    	
	    	/**
	    	 * Text before subFromPosition is not covered by the engine until wrap(), so when
	    	 * Change All runs before wrapping, that prefix is scanned here with the dialog's own
	    	 * tokenizer and matching words are replaced directly.
	    	 */
	    	int changeWrappedWords(String replacement, String misspelling, ArrayList changeIndices)
		    	{
					if (subFromPosition == 0)
						return 0; //no text before the checked section, therefore dont need to find any extra erros
					
					// wstart and wend are offsets in this one snapshot. Every replacement shifts
					// the live text after it, so delta is added to map a snapshot offset to the
					// live document.
					String scanText = getPlainText(theTextComponent()).substring(0, subFromPosition);
					wordIt.setText(scanText);
					
					int wstart = 0, wend = 0;
					
					int delta = 0;
					int originalSubFromPosition = subFromPosition;
			        while (wend < wordIt.last())
				        {
			        	wstart = wend;
			        	wend = wordIt.following(wend);
			        	// Only tokens that start with a letter or digit are compared, and the
			        	// match is exact and case-sensitive.
			        	if (wend - wstart > 0 && Character.isLetterOrDigit(scanText.charAt(wstart)))
			        	{
					        String word = scanText.substring(wstart, wend);
					        if (word.equals(misspelling))
					        	{
					        	if (changeIndices != null)
					        		changeIndices.add(new Integer((wstart + delta) - originalSubFromPosition));
					        	
					        	// selectText adds the current subFromPosition, which has already
					        	// grown by delta, so the net offset is wstart + delta. With
					        	// "colour" to "color" at 10 and 30 and a section start of 100, the
					        	// first word is replaced at 10 and recorded as -90. The second is
					        	// replaced at 29 and recorded as -71.
					        	selectText(new BadWord(word, wstart - subFromPosition + delta, wend - subFromPosition + delta));
					        	setSelectedText(theTextComponent(), replacement);
					        	delta += replacement.length() - word.length();
					        	// Everything after this point, including the checked section, has
					        	// moved by the length difference, so all three bounds move with
					        	// it.
					        	subToPosition += (replacement.length() - word.length());
					        	subFromPosition += (replacement.length() - word.length());
					        	toPosition += (replacement.length() - word.length());
					        	}
					
			        		}
				        }
			        return delta;
		    	}
	    	
	  		/**
	  		 * Ignores the current misspelled word and continues checking. 
	  		 * 
	  		 */
	    	private void ignore ()
	    		{
	    		Object textBox = theTextComponent();
	    		// The event carries component offsets, the same form used by the ignore-once list.
	    		BadWord bw = new BadWord(theBadWord.getWord(), theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition);
	            fireWordIgnored(new WordIgnoredEventArgs(false, bw, textBox, getCheckerEngine().getUndoableStatePoint(), this));
	    		fireSpellCheckIgnore(theBadWord);
	    		resume ();
	    		}
	    	
	  		/**
	  		 * Move the caret (text component) to the start of the current word.
	  		 * 
	  		 */
	    	private void moveCaretToWordStart ()
	  			{
	  			JTextComponent theTextComponent = theTextComponent();
	  			wordIt.setText(getPlainText(theTextComponent));
	  			if (theTextComponent.getSelectionEnd() == theTextComponent.getSelectionStart())
	  				{
	  				// The length test keeps isBoundary within the text when the caret is at the
	  				// very end.
	  				if ( (getPlainText(theTextComponent).length() > theTextComponent.getCaretPosition())
	  					&& !wordIt.isBoundary(theTextComponent.getCaretPosition()))
	  					theTextComponent.setCaretPosition (wordIt.preceding (theTextComponent.getCaretPosition()));
	  				}
	  			else if ( (getPlainText(theTextComponent).length() > theTextComponent.getSelectionStart())
	  				&& !wordIt.isBoundary(theTextComponent.getSelectionStart()))
	  				theTextComponent.setSelectionStart (wordIt.preceding (theTextComponent.getSelectionStart()));
	  			}
	    	
	  		/**
	  		 * Move the caret (text component) to the end of the current word.
	  		 * 
	  		 */
	  		private void moveCaretToWordEnd ()
	  		{
	            JTextComponent theTextComponent = theTextComponent();
	  			theTextComponent.setCaretPosition (findWordEnd (theTextComponent.getCaretPosition()));
	  		}
	  		
	  		private int findWordEnd (int fromPos)
	  		{
	            JTextComponent theTextComponent = theTextComponent();
	  			wordIt.setText(getPlainText(theTextComponent));
	  			// A position at or past the end of the text, or already on a boundary, is returned
	  			// unchanged.
	  			if ( (getPlainText(theTextComponent).length() > fromPos)
	  					&& !wordIt.isBoundary(fromPos))
	  				return wordIt.following (fromPos);
	  			return fromPos;
	  		}
	  		
	  		/**
	  		 * Moves on to the next bad word, or proceeds from the end if there is none. 
	  		 * 
	  		 */
			private void resume()
				{
			            resetTextComponents ();
					
						if ( (theBadWord = getCheckerEngine().nextBadWord()) != null)
							{
							//each bad word is checked against the ignore-once list,
							//bad words in that list are skipped
			      		    if (badWordIsIgnored(new BadWord(theBadWord.getWord(), theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition), ignoreOnceBadWords))
			      		    	resume();
			      		    else
			      		    	{
			      		    	
								selectText (theBadWord);
								setButtonState ((theBadWord.getReason() == BadWord.REASON_DUPLICATE));
								
							
								
								// The caret now sits at the end of the bad word. A word ending
								// past the section end goes to proceedFromEnd instead of being
								// shown.
								if (theTextComponent().getCaretPosition() <= subToPosition)
									{
									queryWordPane.setText (theBadWord.getWord());
									// Duplicate-word errors always start the suggestion finder,
									// even when suggestions are switched off.
									if (findSuggestions ||(theBadWord.getReason() == BadWord.REASON_DUPLICATE))
										suggestionFinder.start ();
									}
								else
									proceedFromEnd();

			      		    	}
							}
						else
								proceedFromEnd ();
				}
			
			  /**
			   * Returns whether the bad word is in the ignore-once list.
			   * @param theBadWord
			   * @param ignoreOnceBadWords
			   * @return true if the bad word is to be ignored
			   */
			  static boolean badWordIsIgnored(BadWord theBadWord, ArrayList ignoreOnceBadWords)
			  {
					  if (ignoreOnceBadWords == null)
						  return false;
				  for (int i = 0; i < ignoreOnceBadWords.size(); i++)
				  {
					  BadWord bw = (BadWord)ignoreOnceBadWords.get(i);
					  if (bw.equals(theBadWord))
						  return true;
				  }
				  return false;
			  }
			  
			  /**
			   * Removes the bad word from the ignore-once list.
			   * @param theBadWord
			   * @param ignoreOnceBadWords
			   */
			  static void unignoreBadWord(BadWord theBadWord, ArrayList ignoreOnceBadWords)
			  {
					  if (ignoreOnceBadWords == null)
						  return;
				  for (int i = 0; i < ignoreOnceBadWords.size(); i++)
				  {
					  BadWord bw = (BadWord)ignoreOnceBadWords.get(i);
					  if (bw.equals(theBadWord))
						   {ignoreOnceBadWords.remove(i);
						  return;
						   }
				  }
			  }
			  
			  /**
			   * Sets the enabled/disabled state of the buttons.
			   * @param errorIsDuplicateWord
			   */
			  void setButtonState (boolean errorIsDuplicateWord)
			  {
					// Ignore All, Change All and Add make no sense for a repeated word, so they
					// are disabled for duplicates.
					if (errorIsDuplicateWord)
						{
						ignoreAllButton.setEnabled(false);
						changeAllButton.setEnabled(false);
						addButton.setEnabled(false);
						}
					else
						{
						ignoreAllButton.setEnabled(true);
						changeAllButton.setEnabled(true);
						// Add is enabled only while a valid user dictionary is set.
						addButton.setEnabled(shouldEnableAddButton());
						}
			  }
	  		/**
	  		 * After the end of the checked text is reached: when a selection was checked,
	  		 * ask the user whether to check the rest of the text; otherwise wrap to the
	  		 * start once, or end.
	  		 * 
	  		 */
	    	private void proceedFromEnd()
				{
	            JTextComponent theTextComponent = theTextComponent();
	    		  if (checkingSelection)
	        		{
	        		if (JOptionPane.showConfirmDialog(this,
	                    CultureText.get("Finished checking selection," +
	                    		" would you like to check the rest of the text?", guiLanguage),
	                    				CultureText.get
	                                ("Finished Checking Selection", guiLanguage),
	                    JOptionPane.YES_NO_OPTION)
	                   == JOptionPane.YES_OPTION)
	        		{
	        		// Continuing after a selection checks from the end of the selection's last
	        		// word to the end of the text, and makes toPosition the old selection start.
	        		// For a selection of 50..80 in 200 characters, 80..200 is checked now and a
	        		// later wrap checks 0..50.
	        		int oldFromPosition = fromPosition;
	        		moveCaretToWordEnd ();
	        		fromPosition = theTextComponent.getCaretPosition();
	        		toPosition = oldFromPosition;
	        		subFromPosition = fromPosition;
	        		subToPosition = getPlainText(theTextComponent).length();
		      		wrapped = false;
		      		checkingSelection = false;
		      		                    		
		      		theTextComponent.setCaretPosition(fromPosition);

		      		//check the text after the selection
		      		try{
		      		getCheckerEngine().check (
	  				getPlainText(theTextComponent).substring (subFromPosition, subToPosition));
	        		resume ();
	        		}
	        		catch(Exception e)
	        			{
	        			end();
	        			}
	        		}
	                else 
	                  end ();
	        		}
	        	else if (!wrapped)
	        		wrap ();
	            else
	            	end ();
			}
	    	
	  		/**
	  		 * If the component has not been wrapped, process the component's text from the beginning.
	  		 * 
	  		 */
	    	private void wrap ()
	    		{
	    		// wrapped is set before checking so proceedFromEnd ends the next time instead of
	    		// wrapping again. With the caret at 120, the first pass checks 120..end and this
	    		// pass checks 0..120.
	    		wrapped = true;
	    		subFromPosition = 0;
	    		subToPosition = toPosition;
	    		getCheckerEngine().check (
	    				getPlainText(theTextComponent()).substring (subFromPosition, subToPosition));
	            //init searching of bad words from this point
	    		resume ();
	    		}
	    	
	  		/**
	  		 * Ignore current miss-spelled word completely. 
	  		 * 
	  		 */
	    	private void ignoreAll ()
	    		{
	    		getCheckerEngine().ignoreAll (theBadWord.getWord());
	    	    Object textBox = theTextComponent();
	    	    BadWord bw = theBadWord.copy();
	    	    bw.shift(subFromPosition);
	            fireWordIgnored(new WordIgnoredEventArgs(true, bw, textBox, getCheckerEngine().getUndoableStatePoint(), this));
	    		fireSpellCheckIgnoreAll(theBadWord);
	    		resume ();
	    		}
	    	
	  		/**
	  		 * Add current miss-spelled word to the dictionary and continue checking. 
	  		 * 
	  		 */
	    	private void addWord ()
	    		{
	    		getCheckerEngine().addWord (theBadWord.getWord());
		   // The event gets a copy in component offsets, and theBadWord stays checker-relative.
		   BadWord bw = theBadWord.copy();
		  	 bw.shift(subFromPosition);
					fireWordAdded(new WordAddedEventArgs(bw, getCheckerEngine().getUndoableStatePoint(), theTextComponent(), this));
	    		fireSpellCheckAdd(theBadWord);
	    		resume ();
	    		}
	    	
	  		/**
	  		 * End of the spellcheck. 
	  		 * 
	  		 */
			private void end()
				{		
				// The pointer is advanced before the tests below, so they compare the number of
				// finished areas with textAreas.size().
				textAreaPtr++;
				JTextComponent theTextComponent = theTextComponent();
				if (theTextComponent != null)
					theTextComponent.removeFocusListener(this);
				removeListeners ();
	  			running = false;
	  			active = true;

	  			if (theTextComponent != null)
	  				theTextComponent.setSelectionStart(theTextComponent.getSelectionEnd());
	  			// Changes can have shortened the text, so toPosition is clamped before it is used
	  			// as a caret position.
	  			if (toPosition > getPlainText(theTextComponent).length())
	  				toPosition = getPlainText(theTextComponent).length();
							  			
	  			if (theTextComponent != null)
	  				theTextComponent.setCaretPosition(toPosition);
				  			
	  			// With several text areas the dialog is kept until the last one has been checked.
	  			if (disposeAtEnd && (textAreas == null || textAreaPtr >= textAreas.size()))
		  			{	
					dispose(); //finished, so make sure the GUI is deleted	
		  			}
	  			
	  			if (showMessageBoxAtEnd && !cancelled && (textAreas == null || textAreas.size() == textAreaPtr))
	  			{			  			
					JOptionPane.showMessageDialog(this,
						CultureText.get("The spelling check is complete.", guiLanguage),
		              CultureText.get("Spelling", guiLanguage),
						   		JOptionPane.INFORMATION_MESSAGE);
				}
	  			
					
					resetTextComponents ();
				
				  			
	  			
	  			if (currentHighlight != null && highlight != null)
					highlight.removeHighlight(currentHighlight);
	  			
	  			theTextComponent = null;
	  			theTextComponentRef = null;
				suggestionFinder = null;
	  			//tell listeners that the spell check has finished.
	  			fireSpellCheckFinished();

				// The next area is checked with the same cancelled flag. When cancelled,
				// endActivation calls end() straight away, so the remaining areas finish without
				// showing anything.
				if (textAreas != null && textAreaPtr < textAreas.size())
				{
					JTextComponent jt = (JTextComponent)textAreas.get(textAreaPtr);
					jt.select(0,0);
					check(jt, cancelled);
				}
				else if (disposeAtEnd)
					dispose();
				}
	  		
	    	public void dispose()
	    		{
	    		// Clearing the component also removes the focus listener. Only a RapidSpellChecker
	    		// engine is disposed here.
	    		setJTextComponentToCheck (null);
	    		if (theSpellChecker instanceof RapidSpellChecker)
	    			((RapidSpellChecker)theSpellChecker).dispose();
	    		super.dispose();
	    		}

	  		/**
	  		 * Viewer changes an item. 
	  		 * 
	  		 */
			public void itemStateChanged (ItemEvent e){
				if (e.getStateChange()==ItemEvent.SELECTED){
					if (e.getItemSelectable()==suggestionFinderCheckBox){
						findSuggestions = true;
						suggestionsList.setEnabled(true);
						suggestionsLabel.setEnabled(true);
		    			// Turning suggestions back on while a word is shown fetches suggestions
		    			// for it straight away.
		    			if (active)
		    				suggestionFinder.start ();
					}
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					if (e.getItemSelectable()==suggestionFinderCheckBox)
					{
						findSuggestions = false;
			    		suggestionsList.setEnabled(false);
			    		suggestionsLabel.setEnabled(false);
						
					}
				}
			}
	    	
	  		/**
	  		 * activates spellcheck. 
	  		 * 
	  		 */
	    private void activate ()
	    {
		// Every action button stays disabled until the background check finishes in endActivation.
		// undoManager must already exist, which addListeners ensures before check() gets here.
		active = true;
	    	notInDictionaryLabel.setText
	    		(CultureText.get("Checking Document...", guiLanguage));
	    	ignoreButton.setEnabled (false);
    		changeButton.setEnabled (false);
    	    changeAllButton.setEnabled (false);
    	    addButton.setEnabled (false);
    	    ignoreAllButton.setEnabled (false);
    	    undoButton.setEnabled (false);
    	    undoManager.reset();
    	    // A new thread is created for each activation, including every Resume.
    	    preCheckThread = new Thread (this, "preCheckThread");
    	    preCheckThread.start ();
    	}
	    
	    /**
	     * Returns whether Add button should be enabled or not
	     * (dependent on validity of user dictionary)
	     * @return true if the user dictionary is set and valid
	     */
	    protected boolean shouldEnableAddButton ()
	    	{
	    	return theSpellChecker.getUserDictionary() != null && theSpellChecker.getUserDictionary().isValid();
	    	}
	    	
		private void endActivation()
		{
			// Runs on the event dispatch thread. A Cancel or close during the background check has
			// already ended this check; a check started cancelled, for the remaining areas, skips
			// straight to end().
			if (theTextComponent() == null)
				return;
			if (!cancelled)
				{
				ignoreButton.setEnabled (true);
				notInDictionaryLabel.setText(CultureText.get(initNotInDictionaryText, guiLanguage));
				changeButton.setEnabled (true);
				changeAllButton.setEnabled (true);
				addButton.setEnabled (shouldEnableAddButton());
				ignoreAllButton.setEnabled(true);
				ignoreButton.setText
						(CultureText.get(initIgnoreText, guiLanguage));
				suggestionFinderCheckBox.setEnabled(true);
				running = true;
				// Every Change All recorded in this dialog is replayed on the freshly checked text
				// before the first bad word is shown.
				executeQueuedChangeAllOperations();
				resume ();
				}
			else
			{	
				executeQueuedChangeAllOperations();
				end();
			}	
		}
		  		/**
		  		 * Re-applies all the recorded change all operations.
		  		 * 
		  		 */
		void executeQueuedChangeAllOperations()
		{
			for (int i = 0; i < changeAllOperations.size(); i++)
			{
				changeAll(((ChangeAllOperation)(changeAllOperations.get(i))).replacement, ((ChangeAllOperation)(changeAllOperations.get(i))).error, null);
			}
		}
	  		/**
	  		 * Deactivates spellcheck. 
	  		 * 
	  		 */
			private void deactivate ()
				{
				// Pauses checking. Only Ignore stays usable, relabelled Resume, and the selection
				// is collapsed.
				active = false;
				if (currentHighlight != null && highlight != null)
					highlight.removeHighlight(currentHighlight);
	   		changeButton.setEnabled (false);
	    		changeAllButton.setEnabled(false);
	    		addButton.setEnabled (false);
	    		ignoreAllButton.setEnabled(false);
	    		undoButton.setEnabled(false);
	    		ignoreButton.setText
						(CultureText.get("Resume", guiLanguage));
			resetTextComponents ();
			theTextComponent().setSelectionEnd(theTextComponent().getSelectionStart());
                         }
	  		
	  		/**
	  		 * Build & arrange the GUI.
	  		 */
	  			protected void buildGUI() throws Exception
	  				{
	  				JPanel notInDictionaryTextHolder = new JPanel();
	  				JPanel suggestionsButtonHolder = new JPanel();
	  				GridLayout gridLayout1 = new GridLayout();
	  				JPanel suggestionsTextHolder = new JPanel();
	  				JPanel notInDicPanel = new JPanel();
	  				JPanel suggPanel = new JPanel();
	  				GridLayout gridLayout2 = new GridLayout ();
	  				GridLayout undoCancelGridLayout = new GridLayout();
	  				undoCancelGridLayout.setHgap(5);
	  				JPanel notInDictionaryButtonHolder = new JPanel();
	  				JPanel undoCancelButtonHolder = new JPanel();
	  				undoCancelButtonHolder.setLayout(undoCancelGridLayout); //add in grid below!
	  				Box verticalBoxHolder = Box.createVerticalBox();
	  				Box box5 = Box.createHorizontalBox();
	  				Box box4 = Box.createVerticalBox();
	  				Box box2 = Box.createHorizontalBox();
	  				Box box3 = Box.createVerticalBox();
	  				Box box1 = Box.createHorizontalBox();
	  				Box box7 = Box.createHorizontalBox();
	    		    
	  			    ignoreButton.setText(CultureText.get("Ignore", guiLanguage));
	  			    ignoreButton.setEnabled(false);
	  			    ignoreButton.setMaximumSize(new Dimension(57, 15));
	  			    ignoreButton.setMinimumSize(new Dimension(57, 15));
	  			    ignoreButton.setPreferredSize(new Dimension(57, 15));
	  			    ignoreButton.setMargin(new Insets (0, 10, 0, 10));
					ignoreButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
					ignoreAllButton.setMargin(new Insets (0, 10, 0, 10));
	    		    ignoreAllButton.setText(CultureText.get("Ignore All", guiLanguage));
	    		    ignoreAllButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
	    		    ignoreAllButton.setEnabled(false);
				
					gridLayout2.setColumns(1);
					gridLayout2.setRows(0);
					gridLayout2.setVgap(5);
					notInDictionaryButtonHolder.setLayout(gridLayout2);
					notInDictionaryButtonHolder.setPreferredSize(new Dimension(95, 63));
					
					queryWordPane.setToolTipText("");
					queryWordPane.setEditable(true);
					queryWordPane.setColumns(30);
					queryWordPane.setRows(4);
					addButton.setMargin(new Insets (0, 10, 0, 10));
					addButton.setText(CultureText.get("Add", guiLanguage));
					addButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
					addButton.setEnabled(false);
					
					notInDictionaryLabel.setAlignmentX(0.0f);
					notInDictionaryLabel.setMaximumSize(new Dimension(200, 19));
					notInDictionaryLabel.setPreferredSize(new Dimension(300, 19));
					notInDictionaryLabel.setHorizontalAlignment(SwingConstants.LEFT);
					notInDictionaryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
					notInDictionaryLabel.setText
						(CultureText.get("Not in Dictionary:", guiLanguage));
					notInDictionaryLabel.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
	
					notInDictionaryTextHolder.setAlignmentX(0.0f);

					
					
					JScrollPane notInDictionaryScrollPane = new JScrollPane(queryWordPane,
			                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,  
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					notInDictionaryScrollPane.setPreferredSize(new Dimension(245, 80));
					notInDictionaryScrollPane.setMinimumSize(new Dimension(245, 80));
					
					changeAllButton.setMargin(new Insets (0, 10, 0, 10));
	    		    changeAllButton.setText(CultureText.get("Change All", guiLanguage));
	    		    changeAllButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
	    		    changeAllButton.setEnabled(false);
					
					undoButton.setMargin(new Insets (0, 10, 0, 10));
					undoButton.setText(CultureText.get("Undo", guiLanguage));
					undoButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
					undoButton.setEnabled(false);
	    		    
					cancelButton.setText(CultureText.get("Cancel", guiLanguage));
					cancelButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
					
					suggestionsList.setSelectionMode
						(ListSelectionModel.SINGLE_SELECTION);
					suggestionsButtonHolder.setLayout (gridLayout1);
					suggestionsButtonHolder.setPreferredSize(new Dimension(95, 46));
					changeButton.setMargin(new Insets (0, 10, 0, 10)); 
					changeButton.setText(CultureText.get("Change", guiLanguage));
					changeButton.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
					changeButton.setEnabled(false);
					gridLayout1.setColumns (1);
					gridLayout1.setRows(0);
					gridLayout1.setVgap (5);
					suggestionsLabel.setAlignmentY(0.0f);
					suggestionsLabel.setMaximumSize(new Dimension(200, 17));
					suggestionsLabel.setPreferredSize(new Dimension(200, 17));
					suggestionsLabel.setHorizontalAlignment(SwingConstants.LEFT);
					suggestionsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
					suggestionsLabel.setText ("");
					suggestionsLabel.setFont(new Font(suggestionsLabel.getFont().getFamily(), suggestionsLabel.getFont().getStyle(), 11));
	
					suggestionsLabel.setEnabled(findSuggestions);
					suggPanel.add(box3, null);
					box1.add(suggestionsTextHolder, null);
					//set suggestion list colours to ones suitable for enabled/disabled
					suggestionsList.setEnabled
						(findSuggestions);
					JScrollPane suggestionsScrollPane = new JScrollPane(suggestionsList,
			                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,  
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				    suggestionsTextHolder.add(suggestionsScrollPane, null);
					suggestionsScrollPane.setPreferredSize(new Dimension(245, 80));
					suggestionsScrollPane.setMinimumSize(new Dimension(245, 80));
					box1.add(suggestionsButtonHolder, null);
					suggestionsButtonHolder.add(changeButton, null);
					suggestionsButtonHolder.add(changeAllButton, null);
					
					suggestionsButtonHolder.add(new JPanel(), null);
					box3.add(box7, null);
					box7.add(suggestionsLabel, null);
					box7.add(Box.createHorizontalGlue(), null);
					box3.add(box1, null);
					Box toggleSuggBox = Box.createHorizontalBox();
					toggleSuggBox.setMinimumSize
						 (new Dimension(100, 26));
					toggleSuggBox.setPreferredSize(new Dimension(100, 26));
					suggestionFinderCheckBox.setFont(new Font(suggestionFinderCheckBox.getFont().getFamily(), suggestionFinderCheckBox.getFont().getStyle(), 11));
					toggleSuggBox.add(suggestionFinderCheckBox, null);
					
					toggleSuggBox.add(Box.createHorizontalGlue());
					
					toggleSuggBox.add(undoCancelButtonHolder);
					undoCancelButtonHolder.add(undoButton);
					undoCancelButtonHolder.add(cancelButton);
					
					box3.add(toggleSuggBox, null);
					
					// Stays disabled until the first background check completes.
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
					
					// The Add button is always placed in the layout but hidden without a valid
					// user dictionary, so setUserDictionaryFile can reveal it later.
					if (theSpellChecker.getUserDictionary() != null && theSpellChecker.getUserDictionary().isValid())
						notInDictionaryButtonHolder.add(addButton, null);
					else
					{
						notInDictionaryButtonHolder.add(addButton, null);
						addButton.setVisible(false);
						addButton.setEnabled(false);
					}
					notInDicPanel.add(box4, null);
					setResizable (false);
					getContentPane().add
						 (verticalBoxHolder, BorderLayout.CENTER);
	    		       }
	  		
	  		/**
	  		 * Focus has been gained by a component - do the appropriate action conditional on what
	  		 * component that is.
	  		 * 
	  		 */
			//FocusListener implementation:
			public void focusGained(FocusEvent e) {
				// Clearing the list selection makes Change use the text typed in the query box,
				// since getChosenCorrection prefers a selected suggestion.
				if (e.getSource() == queryWordPane)
					suggestionsList.clearSelection();

				//deactivate the dialog if the user clicks on the text component while
				//spell checking.
				if (e.getSource() == theTextComponent() && running && !e.isTemporary())
					{
					deactivate();
					}
			}

			public void focusLost(FocusEvent e) {
			}
			/**
			 * Sets whether the spell checker includes the user dictionary in the 
			 * suggestions process.
			 * @param v
			 */
			public void setIncludeUserDictionaryInSuggestions (boolean v)
				{
				theSpellChecker.setIncludeUserDictionaryInSuggestions(v);
				}
			
			/**
			 * Gets whether the spell checker includes the user dictionary in the 
			 * suggestions process.
			 * @return true if the user dictionary is included in the suggestions
			 */
			public boolean getIncludeUserDictionaryInSuggestions ()
			{
			return theSpellChecker.getIncludeUserDictionaryInSuggestions();
			}
			
			/**
			 * Sets whether the spell checker ignores capitalized words.
			 * @param v
			 */
			public void setIgnoreCapitalizedWords (boolean v)
				{
				theSpellChecker.setIgnoreCapitalizedWords(v);
				}
			
			/**
			 * Gets whether the spell checker ignores capitalized words.
			 * @return true if capitalized words are ignored
			 */
			public boolean getIgnoreCapitalizedWords ()
			{
			return theSpellChecker.getIgnoreCapitalizedWords();
			}
			
			/**
			  * Gets whether URLs and email addresses are ignored.
			  */
			public boolean getIgnoreURLsAndEmailAddresses()
			{
				return theSpellChecker.getIgnoreURLsAndEmailAddresses();
			}
			
			/**
			  * Sets whether URLs and email addresses are ignored.
			  * @param value
			  */
			public void setIgnoreURLsAndEmailAddresses(boolean value)
			{
				theSpellChecker.setIgnoreURLsAndEmailAddresses(value);
			}
			
			 public boolean getV2Parser ()
				{
				return theSpellChecker.getV2Parser();
				}
			 
			 public void setV2Parser (boolean v)
				{
				theSpellChecker.setV2Parser(v);
				}
			 
			    /**
			     * Adds the specified SpellCheckListener to receive SpellCheckEvents
			     * from this SpellCheck.
			     *
			     * @param    l		the SpellCheckListener
			     * @throws	  NullPointerException if the SpellCheckListener is null.
			       */
			    public void addSpellCheckListener (SpellCheckListener l)
			    {
			       if (l == null)
			          throw new NullPointerException
			             ("null SpellCheckListener passed to addSpellCheckListener.");
			    		synchronized (spellCheckListeners)
			    			{
			    			spellCheckListeners.add(l);
			    			}
			    }
			
			  /**
			   * Removes the specified SpellCheckListener so that it no longer
			   * receives SpellCheckEvents from this SpellCheck.
			   *
			     * @param    l		the SpellCheckListener
			     * @throws	  NullPointerException if the SpellCheckListener is null.
			   */
			  public void removeSpellCheckListener (SpellCheckListener l)
			  {
					if (l == null)
						throw new NullPointerException
							("null SpellCheckListener passed to removeSpellCheckListener.");
			 	  synchronized (spellCheckListeners)
			 		  {
			 		  spellCheckListeners.remove(l);
			 		  }
			  }
			  
			  public synchronized SpellCheckListener[] getSpellCheckListeners ()
			  	{
				return (SpellCheckListener[]) spellCheckListeners.toArray(new SpellCheckListener[0]);
			  	}
			    
			  
			  
			  
			  
			  /**
				 * Tells all SpellCheckListeners that spell check has started.
				 */
				private void fireSpellCheckStarted()
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  // Dispatch runs over a copy, so a listener may add or remove listeners
			        	  // while being notified.
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
						{
						((SpellCheckListener) lv.get(i)).spellCheckStarted(event);
						}
				}
			
				/**
				 * Tells all SpellCheckListeners that spell check has finished.
				 */
				private void fireSpellCheckFinished()
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
						{
						((SpellCheckListener) lv.get(i)).spellCheckFinished(event);
						}
				}
			
				/**
				 * Tells all SpellCheckListeners that a bad word has been ignored.
				 */
				private void fireSpellCheckIgnore(BadWord word)
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
					{
						((SpellCheckListener) lv.get(i)).spellCheckIgnore
							(event, word);
					}
				}
			
				/**
				 * Tells all SpellCheckListeners that a bad word has been changed.
				 */
				private void fireSpellCheckChange(BadWord word)
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
						{
						((SpellCheckListener) lv.get(i)).spellCheckChange(event, word);
						}
				}
			
				/**
				 * Tells all SpellCheckListeners that all occurrences of a bad word are ignored.
				 */
				private void fireSpellCheckIgnoreAll(BadWord word)
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
					{
						((SpellCheckListener) lv.get(i)).spellCheckIgnoreAll
							(event, word);
					}
				}
			
				/**
				 * Tells all SpellCheckListeners that all occurrences of a bad word have been changed.
				 */
				private void fireSpellCheckChangeAll(BadWord word)
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
					{
						((SpellCheckListener) lv.get(i)).spellCheckChangeAll
							(event, word);
					}
				}
			
				/**
				 * Tells all SpellCheckListeners that a bad word has been added.
				 */
				private void fireSpellCheckAdd(BadWord word)
				{
					SpellCheckEvent event = new SpellCheckEvent(this);
					ArrayList lv = null;
			        synchronized (this)
			        	  {
			        	  lv = (ArrayList) spellCheckListeners.clone();
			        	  }
					for (int i = 0; i < lv.size(); i++)
						{
						((SpellCheckListener) lv.get(i)).spellCheckAdd(event, word);
						}
				}
			  
			  
			  
			     /**
		  			  * reset the text components. 
		  			  */
			private void resetTextComponents ()
				{
			  	// Clears the query box and the suggestion list between words.
			  	queryWordPane.setText ("");
		  		String[] b = new String[0];
		  		suggestionsList.setListData(b);
				}
	  			
			  		/**
			  		 * Sets the range of text to check from the caret or the selection. 
			  		 */
			    private void setEnterState ()
			    {
			        JTextComponent theTextComponent = theTextComponent();
			    		// Checking never starts in the middle of a word.
			    		moveCaretToWordStart ();
			       // A selection is checked from the start of its first word to the end of its
			       // last word. Otherwise the rest of the text is checked from the caret, and
			       // toPosition marks where a wrap will stop.
			       if (theTextComponent.getSelectionEnd() > theTextComponent.getSelectionStart())
			    	   {
	  		    	fromPosition = theTextComponent.getSelectionStart();
			    	toPosition = findWordEnd (theTextComponent.getSelectionEnd());
	  				subFromPosition = fromPosition;
	  				subToPosition = toPosition;
	  		    	checkingSelection = true;
			    	}
			    	else
			    	{
			       fromPosition = theTextComponent.getCaretPosition();
			       toPosition = fromPosition;
	  				subFromPosition = fromPosition;
	  				subToPosition = getPlainText(theTextComponent).length();
			       checkingSelection = false;
			       wrapped = false;      
			    	}
			    	textToCheck = getPlainText(theTextComponent).substring (subFromPosition, subToPosition);
			    }
	  		/**
	  		 * Returns the plain text of a JTextComponent
	  		 * @param theTextComponent
	  		 * @return the document text, or "" if it can't be read
	  		 */
	        String getPlainText (JTextComponent theTextComponent)
	        	{
	        	  try
	        	  {
		           // Reads the document model, so offsets match caret and selection positions. A
		           // read failure gives "".
		           return theTextComponent.getDocument().getText(0, theTextComponent.getDocument().getLength()); 
	        	  }
	        	  catch (BadLocationException e)
	        	  {e.printStackTrace();return "";}
	        	  }
	        
	        /**
	         * Executed mainly by preCheckThread
	         * from activate()
	         */
	        public void run()
	        {
			// Runs on preCheckThread. It waits 600 ms before checking, and an interrupt only ends
			// the wait early.
			try{
				Thread.sleep(600);}catch(Exception e){}
		  		// Checks on the same engine object are serialized. textToCheck was set by
		  		// setEnterState before this thread was started.
		  		synchronized (theSpellChecker)
		  		{
		  			theSpellChecker.check(textToCheck);
		  		}
		  		Runnable endActivationRunner = new Runnable()
		  			{
		  			  public void run()
		  			  {
		  			  endActivation () ; 
		  			  }
		  			};
		  			// The result is handed back to the event dispatch thread, since endActivation
		  			// touches Swing components.
		  			SwingUtilities.invokeLater(endActivationRunner);
		  		endActivationRunner = null;
	        }
	        
	        Object currentHighlight = null;

			/**
			 * BadWord offsets here are checker-relative and are converted to component offsets by
			 * adding subFromPosition.
			 */
			private void selectText(BadWord theBadWord)
			{
		  		JTextComponent theTextComponent = theTextComponent();
		  		theTextComponent.setCaretPosition (theBadWord.getStartPosition() + subFromPosition);
		  		theTextComponent.moveCaretPosition(theBadWord.getEndPosition() + subFromPosition);
	
		  		//highlight
		  			if (currentHighlight != null && highlight != null)
	  				highlight.removeHighlight(currentHighlight);
					// The highlighter is fetched again each time because the checked component can
					// change between text areas.
					highlight = (DefaultHighlighter) theTextComponent.getHighlighter();
					try
					{
			      	    currentHighlight = 
			      	    	highlight.addHighlight
					      	    (theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition, 
					      	    		highlightPainter);
					}
					catch(Exception e)
					{
						
					}
					

			}
	        
	        
	  		/**
	  		 * Replaces the current bad word with the chosen correction.
	  		 * @return the replacement word picked by the user, or the query box word if none was selected.
	  		 */
			protected String makeChange ()
				{
				return makeChange (false);	
				}
			
			protected String makeChange (boolean inChangeAllProcess)
			{
				// The selected suggestion is used if there is one, otherwise the text in the query
				// box, which the user may have edited.
				String newWord = 
						getChosenCorrection();

	  		if (newWord == null)
	  			newWord = queryWordPane.getText();

				return makeChange (inChangeAllProcess, newWord, theBadWord.getReason() == BadWord.REASON_DUPLICATE && !inChangeAllProcess);
							  
			}
		  /**
		   * 
		   * @return the correction that was selected by the user,
		   * or the query box text if none was
		   */
		  String getChosenCorrection ()
		  {
			String newWord =  
			(String) suggestionsList.getSelectedValue();
	
  		if (newWord == null)
  			newWord = queryWordPane.getText();

		return newWord;
		  }
			  	
			  		/**
			  		 * Replaces the current bad word with newWord; a duplicate word is
			  		 * removed together with its preceding space.
			  		 * 
			  		 */
			protected String makeChange (boolean inChangeAllProcess, String newWord, boolean removeDuplicate)
				{
				JTextComponent theTextComponent = theTextComponent();
		  	int wLength = theBadWord.getWord().length();
		  	
		    // A duplicate-word error is removed together with the character before it: for "the
		    // the" with the second "the" at checker offsets 4..7, the selection widens to 3..7 and
		    // is replaced by "", leaving "the". Change All never takes this path, since
		    // setButtonState disables it for duplicates.
		    if (theBadWord.getReason() == BadWord.REASON_DUPLICATE && !inChangeAllProcess)
		    {
		    	newWord = "";
		   		theBadWord.setStartPosition(theBadWord.getStartPosition() - 1);
		   		theBadWord.setWord(" " + theBadWord.getWord());
		   		wLength = theBadWord.getWord().length();
					theTextComponent.select(theBadWord.getStartPosition() + subFromPosition, theBadWord.getEndPosition() + subFromPosition);
		    }
					
					  // If the engine has no current bad word it throws before setSelectedText, so
					  // the document is left untouched.
					  try {
						
							  theSpellChecker.changeBadWord (newWord);

							  
							setSelectedText (theTextComponent, newWord);
  					// The end of the section follows the text length so later bad words still fall
  					// inside it. toPosition moves only for a selection check, where it is the
  					// section end; otherwise it is the start point, which lies before any change
  					// made here.
  					subToPosition += (newWord.length() - wLength);
  					if (checkingSelection)
  						toPosition += (newWord.length() - wLength);
						}
						catch (NoCurrentBadWordException e)
							{
							  e.printStackTrace();
							  }
					return newWord;
				}
			
			  		/**
			  		 * Replace the selected text with a new one, keeping the character
			  		 * attributes in a JTextPane.
			  	     * @param theTextComponent
			  	     * @param newWord
			  		 */
			
			private void setSelectedText(JTextComponent theTextComponent, String newWord)
			{
					  // In a JTextPane the replacement takes the character attributes of the word
					  // it replaces, character by character.
					  if (theTextComponent instanceof JTextPane)
					  {
						  JTextPane theJEditor = (JTextPane)theTextComponent;
						  int selStart = theJEditor.getSelectionStart();
		                  int selEnd = theJEditor.getSelectionEnd();
		                  // get the font attributes of the badWord 
		                  final Vector atts = new Vector(selEnd - selStart);
		                  for (int i = selStart; i < selEnd; i++)
		                  {
		                      atts.add(theJEditor.getStyledDocument().getCharacterElement(i).getAttributes());
		                  }
		                  
		                  // give the characters of the new word the font 
		                  //attributes of the badword
		                  theJEditor.replaceSelection(newWord);
	                      // Bounded by both the old and the new length, so the saved attributes
	                      // are only read within range and only characters of the new word are
	                      // restyled.
	                      for (int i = selStart; i <  selEnd && i < newWord.length() + selStart; i++)
	                    	  {
				                      theJEditor.getStyledDocument().setCharacterAttributes(i, 1, (AttributeSet) atts.get(i - selStart), true);
	                    	  }
	                      // Only applies when the new word is longer and the old selection was not
	                      // empty, so the last saved attribute set exists.
	                      if (selEnd - selStart < newWord.length() && selEnd > selStart)
	                      	{
				                theJEditor.getStyledDocument().setCharacterAttributes(selEnd, 
				                		newWord.length() - (selEnd - selStart),
				                      (AttributeSet) atts.get(selEnd - selStart - 1),
				                      true);
	                      	}
					  }
					  else{
					      theTextComponent.replaceSelection(newWord);
					  }
			}
			
			 //integer comparison used to sort indices
		      IntegerComparator integerComparator = new IntegerComparator();
		      /**
		       * Orders change indices ascending by their Integer value.
		       */
		      class IntegerComparator implements Comparator
		      {
		      	public int compare(Object o1, Object o2)
		      	{
		      			Integer i1 = (Integer)o1;
		      			Integer i2 = (Integer) o2;
		      			return i1.compareTo(i2);
		      	}
		      }
			/**
			 * Undoes the last change that was made to the contents
			 * of the text that is being checked.  Simply call this
			 * method to undo.  Will not undo anything if there was never
			 * anything to undo (i.e. no replacements were ever made)
			 */
			public void undo ()
				{				      				      
				
				// pop() returns null when nothing was recorded, and then undo does nothing.
				UndoableOperation op = getUndoManager().pop();
				if (op != null)
					{
					// The engine is rewound, and the entry is dropped from the ignore-once list,
					// which is matched in component offsets. resume() then finds the word again.
					if (op.operationType == UndoableOperation.Ignore)
					{
						getCheckerEngine().revertToUndoableStatePoint
							(op.sourceEvent.getUndoableState());
						unignoreBadWord (new BadWord
								(op.sourceEvent.getBadWord().getWord(),	op.sourceEvent.getBadWord().getStartPosition(), op.sourceEvent.getBadWord().getEndPosition()), ignoreOnceBadWords);
						resume ();
					}
					else if (op.operationType == UndoableOperation.IgnoreAll)
						{
						getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
						// Besides rewinding, the word is taken off the engine's ignore list, or
						// later occurrences would still be skipped.
						getCheckerEngine().getIgnoreList().remove(op.sourceEvent.getBadWord().getWord());
						resume ();
						}
					else if (op.operationType == UndoableOperation.Change)
						{
					  	WordChangedEventArgs changeArgs = (WordChangedEventArgs)op.sourceEvent;
						// The engine is rewound to the state captured with the event, told to
						// change the replacement back, and then rewound again. Its position ends
						// before the word, so resume() reports it again once the document is
						// restored.
						getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
	                    getCheckerEngine().changeBadWord
	                    	(new BadWord(changeArgs.getReplacement(), 
	
	                    		op.sourceEvent.getBadWord().getStartPosition() - subFromPosition,
	
	                    		op.sourceEvent.getBadWord().getStartPosition() + changeArgs.getReplacement().length() - subFromPosition),
	                    		op.sourceEvent.getBadWord().getWord());
	                        
	                    getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
	                    // Selects the replacement, not the old word. For "helo" at 20..24 changed
	                    // to "hello", the end is 24 - (4 - 5) = 25.
	                    theTextComponent().select(op.sourceEvent.getBadWord().getStartPosition(),
	                    						  op.sourceEvent.getBadWord().getEndPosition() 
	                    						    - (op.sourceEvent.getBadWord().getWord().length()
	                    						   -   changeArgs.getReplacement().length()));
	                    
	                    setSelectedText(theTextComponent(), op.sourceEvent.getBadWord().getWord());
	                    // The range end is moved back by what makeChange moved it.
	                    int delta = op.sourceEvent.getBadWord().getWord().length() - changeArgs.getReplacement().length();
	                    subToPosition += delta;
	                    if (checkingSelection)
	                    	toPosition += delta;
	                    
	                    resume();
						}
					else if (op.operationType == UndoableOperation.ChangeAll)
						{
					  	WordChangedEventArgs changeAllArgs = (WordChangedEventArgs)op.sourceEvent;
	                    
					  	//add the first one which was an initial change below
						ArrayList indices = changeAllArgs.getChangeIndices();
						// The first, single change of the Change All is not in the recorded
						// indices, so it is added here. It is converted back to checker offsets
						// because the event word was shifted by subFromPosition. The recorded list
						// itself is extended and sorted.
						indices.add(new Integer(op.sourceEvent.getBadWord().getStartPosition() - subFromPosition));
					  	//sort the indices
					  	Collections.sort(indices, integerComparator);
                        
					  	//change back the words, starting from the last one
					  	for (int i = indices.size() - 1; i >= 0; i--)
					  	{
					  		int changeIndex = ((Integer)indices.get(i)).intValue();
					  		// Negative indices are changes made before the checked section by
					  		// changeWrappedWords. The engine holds no text for them, so only the
					  		// document is edited.
					  		if (changeIndex >= 0) //negative indices are wrapped changes before the checked section
					  		{
					  			getCheckerEngine().changeBadWord
			                    (new BadWord(changeAllArgs.getReplacement(), changeIndex , changeIndex + changeAllArgs.getReplacement().length()),
			                    		op.sourceEvent.getBadWord().getWord());
					  			// Each instance inside the range moved the range end in makeChange.
					  			int lengthDelta = op.sourceEvent.getBadWord().getWord().length() - changeAllArgs.getReplacement().length();
					  			subToPosition += lengthDelta;
					  			if (checkingSelection)
					  				toPosition += lengthDelta;
					  		}
					  		int delta = 0;
					  		if (changeIndex < 0)
					  			delta = changeAllArgs.getWrappedChangeDelta();
					  		// For a wrapped change, subFromPosition still includes the whole
					  		// wrapped delta. Subtracting it gives the original section start plus
					  		// the index, which is where that replacement sits now.
					  		theTextComponent().select(changeIndex + subFromPosition - delta, changeIndex + subFromPosition - delta +changeAllArgs.getReplacement().length());
                            setSelectedText(theTextComponent(), op.sourceEvent.getBadWord().getWord());
					  	}
					  	changeAllOperations.remove(changeAllOperations.size() - 1); //remove the last change
	                    getCheckerEngine().
							revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
	                    
	                    //adjust for wrapped changes
	                    subFromPosition -= changeAllArgs.getWrappedChangeDelta();
	                    subToPosition -= changeAllArgs.getWrappedChangeDelta();
	                    toPosition -= changeAllArgs.getWrappedChangeDelta();

	                    
	                    resume();
						}
					else if (op.operationType == UndoableOperation.Add)
						{
						
						// Added words are removed both from the ignore list and from the user
						// dictionary when one is set.
						getCheckerEngine().revertToUndoableStatePoint(op.sourceEvent.getUndoableState());
						getCheckerEngine().getIgnoreList().remove(op.sourceEvent.getBadWord().getWord());
						if (getCheckerEngine().getUserDictionary() != null)
						    getCheckerEngine().getUserDictionary().removeWord(op.sourceEvent.getBadWord().getWord());		                            
						resume();
						}
					}
				}

}
