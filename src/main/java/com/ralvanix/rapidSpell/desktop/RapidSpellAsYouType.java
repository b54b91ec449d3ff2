/*
 * Adds as-you-type spell checking to one or several Swing text components. It listens for focus,
 * mouse, key and document events on each component. On each change it finds the stretch of text
 * that differs from the last checked snapshot, widens it to whole words, runs a RapidSpellChecker
 * over it, and underlines or un-underlines each word through that component's
 * TextBoxUtilityAdapter. The arrays theTextComponents, tbUtilityAdapters and oldTexts are parallel
 * and share currentComponentIndex, and the "current" fields are pointed at whichever component has
 * focus or is being rechecked. check() must have run, through setTextComponent or
 * setTextComponents, before any event arrives, because it builds those arrays and registers the
 * listeners.
 */
package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.AdvancedTextBoundary;
import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.CultureText;
import com.ralvanix.rapidSpell.RapidSpellChecker;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * One instance registers itself as every kind of listener on every attached component, so each
 * callback first works against the "current" component fields rather than the event source.
 */
public class RapidSpellAsYouType implements FocusListener, DocumentListener, MouseListener, ActionListener, KeyListener {
        
    
	/**
	 * Handed to each adapter as it is created in check(), so changing it later affects only
	 * components attached afterwards; when true, Ignore All also clears the current component's
	 * underlines before the recheck.
	 */
	boolean reapplyHighlights = false;
        
        public static String version = "2.2.3";
    
    /**
     * Items of the most recently built menu, laid out as suggestions, then Ignore All, then Add if
     * shown; OnPopUpClick relies on this exact order when it turns a clicked item back into an
     * action.
     */
    JMenuItem[] menuItems;
    
    public static String getVersion(){
        return version;
    }
    
    RapidSpellChecker theSpellChecker = null;
    /**
     * The component whose text is scanned and underlined; it is switched on focus, on popup clicks
     * and inside forceCheckAll.
     */
    JTextComponent theCurrentTextComponent = null;
    /**
     * Index into theTextComponents, tbUtilityAdapters and oldTexts for the current component.
     */
    int currentComponentIndex = 0;
    JTextComponent[] theTextComponents = null;
    /**
     * Per-component text as of the last completed check; IdentifyChange diffs against this, so
     * resetting an entry to "" makes the whole text count as changed.
     */
    String[] oldTexts = null; 
    TextBoxUtilityAdapter currentTbUtilityAdapter;
    TextBoxUtilityAdapter[] tbUtilityAdapters;
    int underlineStyle = UnderlineStyle.Wavy;
    Color underlineColor = Color.red;
    BadWord theBadWord;
    boolean showAddMenuOption = true;
    /**
     * Shared word-boundary iterator; FindWordStart, FindWordEnd and scanChange each reload it with
     * the current text before use.
     */
    private AdvancedTextBoundary wordIt = new AdvancedTextBoundary();
    /**
     * Offset of the checked substring within the whole text; the checker reports word positions
     * relative to that substring, so highlightText and deHighlightText add this back.
     */
    int checkFromPosition;
    String defaultIgnoreAllMenuText = "Ignore All";
    String defaultAddMenuText = "Add"; 
    String ignoreAllButtonText = "Ignore All";
    String addButtonText = "Add";
    int checkToPosition;
    boolean checkCompoundWords = false;
    boolean suggestSplitWords = true;
    boolean showSuggestionsContextMenu = true;
    

    static int OPTIMIZE_FOR_SPEED = 1;
    
    int optimization = OPTIMIZE_FOR_SPEED;
    JPopupMenu contextMenu;
    
   
    /**
     * Snapshot for the current component, copied to and from oldTexts as components switch.
     */
    String currentOldText = "";
    
    boolean ignoreWordsWithDigits = true;
    
    int suggestionsMethod = RapidSpellChecker.HASHING_SUGGESTIONS;
    String userDictionaryFile = null;
    String dictFilePath = null;
    boolean separateHyphenWords = false;
    boolean lookIntoHyphenatedText = true;
    boolean ignoreXML = false;
    
    /**
     * Creates the checker lazily and applies considerationRange and capitalized suggestions, so
     * every property accessor below works even before a checker is supplied; a checker passed to
     * setRapidSpellChecker keeps its own settings instead.
     */
    public RapidSpellChecker getRapidSpellChecker() {
    	if (theSpellChecker == null) {
    		theSpellChecker = new RapidSpellChecker();
    		theSpellChecker.setConsiderationRange(considerationRange);
            theSpellChecker.setFindCapitalizedSuggestions(true);
    	}
        return theSpellChecker;
    }

    public void setRapidSpellChecker(RapidSpellChecker value) {
        theSpellChecker = value;
    }
    
    
    public int getSuggestionsMethod() {
    	return suggestionsMethod;
    }
    
    /**
     * Any value other than PHONETIC_SUGGESTIONS puts the checker on hashing suggestions, but the
     * raw value is what the getter returns.
     */
    public void setSuggestionsMethod(int value) {
    	suggestionsMethod = value;
    	if (suggestionsMethod == RapidSpellChecker.PHONETIC_SUGGESTIONS) {
    		getRapidSpellChecker().setSuggestionsMethod(RapidSpellChecker.PHONETIC_SUGGESTIONS);
    	} else {
    		getRapidSpellChecker().setSuggestionsMethod(RapidSpellChecker.HASHING_SUGGESTIONS);
    	}
    }
    
    public boolean getShowAddMenuOption() {
        return showAddMenuOption;
    }

    public void setShowAddMenuOption(boolean value) {
        showAddMenuOption = value;
    }

    
    public boolean getIgnoreXML() {
    	return getRapidSpellChecker().getIgnoreXML();
    }

    /**
     * The getter reads the checker's flag back, so this local copy is not what getIgnoreXML
     * reports.
     */
    public void setIgnoreXML(boolean value) {
        
        getRapidSpellChecker().setIgnoreXML(value);
        ignoreXML = value;
    }
    
    public boolean getCheckCompoundWords() {

        return getRapidSpellChecker().getCheckCompoundWords();
    }
    
    
    
    public void setCheckCompoundWords(boolean value){
        
        getRapidSpellChecker().setCheckCompoundWords(value);
    }
    
    public boolean getSuggestSplitWords() {
        return getRapidSpellChecker().getSuggestSplitWords();
    }

    public void setSuggestSplitWords(boolean value){
        getRapidSpellChecker().setSuggestSplitWords(value);
    }

    public boolean getIgnoreWordsWithDigits() {
        return getRapidSpellChecker().getIgnoreWordsWithDigits();
    }

    public void setIgnoreWordsWithDigits(boolean value){
        getRapidSpellChecker().setIgnoreWordsWithDigits(value);
    }

    /**
     * Adding a user dictionary can change which words are flagged, so every component is rechecked
     * from scratch.
     */
    public void setUserDictionaryFile(File userDictionaryFile) {
    		getRapidSpellChecker().setUserDictionary(userDictionaryFile);
    		forceCheckAll();
    }
    
    public void setSeparateHyphenWords(boolean f) {
		getRapidSpellChecker().setSeparateHyphenWords(f);
    }

    public boolean getSeparateHyphenWords() {
        return getRapidSpellChecker().getSeparateHyphenWords();
    }
    
    public boolean getShowSuggestionsContextMenu(){
        return showSuggestionsContextMenu;
    }
    
    public void setShowSuggestionsContextMenu(boolean value){
        showSuggestionsContextMenu = value;
    }
    
    public String getDictFilePath() {
        return getRapidSpellChecker().getDictFilePath();
    }

    public void setDictFilePath(String value) {
        getRapidSpellChecker().setDictFilePath(value);
    }

    public boolean getLookIntoHyphenatedText() {
        return getRapidSpellChecker().getLookIntoHyphenatedText();
    }
    
    public void setLookIntoHyphenatedText(boolean value){
    	getRapidSpellChecker().setLookIntoHyphenatedText(value);
    }
    
    int languageParser = AdvancedTextBoundary.ENGLISH;

    
    public int getLanguageParser(){
        return getRapidSpellChecker().getLanguageParser();
    }
    
    public void setLanguageParser(int language){
        getRapidSpellChecker().setLanguageParser(language);
    }
        
    /**
     * Passed to CultureText.get together with the menu texts whenever a popup is built.
     */
    int guiLanguage = 10001;
    
    public int getGUILanguage(){
        return guiLanguage;
    }
    
    /**
     * Only menu texts still equal to the default translated into the old language are replaced, so
     * custom texts survive a language change; the comparison must run before guiLanguage is
     * overwritten.
     */
    public void setGUILanguage(int value){
        
    	if (getAddMenuText().equals(CultureText.get(this.defaultAddMenuText, guiLanguage))){
	    	setAddMenuText(CultureText.get(this.defaultAddMenuText, value));
    	}
    	if (getIgnoreAllMenuText().equals(CultureText.get(this.defaultIgnoreAllMenuText, guiLanguage))){
    		setIgnoreAllMenuText(CultureText.get(this.defaultIgnoreAllMenuText, value)); 
    	}
    	
        guiLanguage = value;
    }

    public String getIgnoreAllMenuText(){
        return this.ignoreAllButtonText;
    }
    
    public void setIgnoreAllMenuText(String value){
       ignoreAllButtonText = value;
    }
        
    public String getAddMenuText(){
        return addButtonText;
    }
    
    /**
     * Checking is switched off first so underlines are cleared while adapters still exist, then
     * all components are detached before the checker itself is disposed.
     */
    public void dispose() {
    	this.setCheckAsYouType(false);
    	this.setTextComponents(null);
    	this.setTextComponent(null);
    	getRapidSpellChecker().dispose();
    }
    

    public void setAddMenuText(String value){
        addButtonText = value;
    }
    
    public boolean getIncludeUserDictionaryInSuggestions(){
        
        return includeUserDictionaryInSuggestions;
    }
    
    /**
     * The getter returns this local copy, while the checker receives the same value for its
     * suggestions.
     */
    public void setIncludeUserDictionaryInSuggestions(boolean value){
        includeUserDictionaryInSuggestions = value;
        getRapidSpellChecker().setIncludeUserDictionaryInSuggestions(includeUserDictionaryInSuggestions);
    }
    public void setIgnoreCapitalizedWords(boolean value){
        ignoreCapitalizedWords = value;
        getRapidSpellChecker().setIgnoreCapitalizedWords(ignoreCapitalizedWords);
    }
    public boolean getIgnoreCapitalizedWords(){
        return ignoreCapitalizedWords;
    }
    
    boolean includeUserDictionaryInSuggestions = false;
    boolean ignoreCapitalizedWords = false;
    
    boolean checkAsYouType = true;
    
    public int getConsiderationRange(){
        return considerationRange;
    }
    
    /**
     * Also applied whenever getRapidSpellChecker creates a new checker.
     */
    public void setConsiderationRange(int value){
        considerationRange = value;
        
        getRapidSpellChecker().setConsiderationRange(considerationRange);
    }
    
    int considerationRange = 5000;
    
    public boolean getCheckAsYouType(){
        return checkAsYouType;
    }
    
    /**
     * Acts only on a real change: turning checking on rechecks every component from an empty
     * snapshot, and turning it off clears underlines only when a current component exists.
     */
    public void setCheckAsYouType(boolean value){
        if( value && checkAsYouType != value) {
            checkAsYouType = value;
            fireSpellCheckStarted();
            forceCheckAll();
            
            
        }
        else if( !value && checkAsYouType != value){
            
            checkAsYouType = value;
            if (theCurrentTextComponent != null){
            
                fireSpellCheckFinished();
                clearAllHighlights();
            }
                
        }      
        
    }
    
    public JTextComponent getTextComponent() {
        return theCurrentTextComponent;
    }

    /**
     * Detaches the old component and clears its underlines first. A non-null value replaces any
     * component list, and check() then wraps it in a one-element array. A null value only
     * detaches.
     */
    public void setTextComponent(JTextComponent value) {
        synchronized(this) {
        removeTextBoxAttachments(theCurrentTextComponent, currentTbUtilityAdapter);
        clearAllHighlights();
        
            if (value != null) {
            
                setTextComponents(null);
                theCurrentTextComponent = value;
                check();

            } else {

                if (theCurrentTextComponent != null) {
                    setTextComponents(null);
                }

                theCurrentTextComponent = null;
            }
            
        }
    }
    
    public void setReapplyHighlights(boolean v) {
    	reapplyHighlights = v;
    }
    
    public boolean getReapplyHighlights() {
    	return reapplyHighlights;
    }
    
    protected void finalize() throws Throwable {
    }
    
    public JTextComponent[] getTextComponents(){
        return theTextComponents;
    }
    
    /**
     * Either argument may be null; the listeners and the document listener are removed
     * independently.
     */
    void removeTextBoxAttachments( JTextComponent tb, TextBoxUtilityAdapter tbu ){
    	
    	if (tb != null){
    		tb.removeFocusListener(this);
    		tb.removeMouseListener(this);
    		tb.removeKeyListener(this);
    	}
    	
    	if (tbu != null) {
    		
    		
    		tbu.removeDocumentListener(this);
    		
    	}
    }
    
    /**
     * The old components are detached using adapters at matching indexes, which check() guarantees
     * by sizing both arrays alike. A new list restarts at index 0 and is rechecked through
     * check().
     */
    public void setTextComponents(JTextComponent[] value) {
        synchronized(this) {
        clearAllHighlights();
        if( theTextComponents != null ) {
            for( int i = 0; i < theTextComponents.length; i++){
            	
            	
                removeTextBoxAttachments(theTextComponents[i], tbUtilityAdapters[i]);

            }
        }
        
            if (value != null) {
                theTextComponents = value;
                
                currentComponentIndex = 0;
                
                check();

            } else {

	                this.theTextComponents = value;
            }
        }
    }

    public int getUnderlineStyle(){
        return underlineStyle;
    }
    
    /**
     * Existing underlines were drawn in the old style, so they are removed and every component is
     * checked again.
     */
    public void setUnderlineStyle(int value){
        underlineStyle = value;
	        clearAllHighlights();
	        forceCheckAll();
    }
    
    public Color getUnderlineColor(){
        return underlineColor;
    }
    
    /**
     * Existing underlines are redrawn in the new color by clearing them and rechecking all
     * components.
     */
    public void setUnderlineColor(Color value){
        underlineColor = value;
	        clearAllHighlights();
	        forceCheckAll();
    }

    /**
     * Each call goes through getRapidSpellChecker, so the first one creates the checker with the
     * default range before these defaults are applied.
     */
    public RapidSpellAsYouType() {
    	
    	getRapidSpellChecker().setMaximumAnagramLength(5);
    	getRapidSpellChecker().setConsiderationRange(5000);
    	getRapidSpellChecker().setIgnoreURLsAndEmailAddresses(true);
    	getRapidSpellChecker().setIncludeUserDictionaryInSuggestions(true);
    }
    
    public boolean getIgnoreURLsAndEmailAddresses() {
    	return theSpellChecker.getIgnoreURLsAndEmailAddresses();
    }
    
    public void setIgnoreURLsAndEmailAddresses(boolean value) {
    	theSpellChecker.setIgnoreURLsAndEmailAddresses(value);
    }
    
    public boolean getV2Parser() {
    	return theSpellChecker.getV2Parser();
    }
    
    public void setV2Parser(boolean value){
    	theSpellChecker.setV2Parser(value);
    }
    

    /**
     * Each component's snapshot is set to "" so IdentifyChange sees its whole text as new, and
     * scanChange(true) also checks the last word. Null entries are skipped. Afterwards the current
     * fields are restored to the component at currentComponentIndex. Nothing happens when checking
     * is off or no components are attached.
     */
    public void forceCheckAll() {
        
        if (theTextComponents != null && checkAsYouType==true) {
        	for (int i = 0; i < theTextComponents.length; i++) {
            currentOldText = "";
            theCurrentTextComponent =  theTextComponents[i];
            currentTbUtilityAdapter = tbUtilityAdapters[i];
            oldTexts[i] = "";
            if(theCurrentTextComponent != null)
            	scanChange(true);
        	}
        theCurrentTextComponent =  theTextComponents[currentComponentIndex];
        currentTbUtilityAdapter = tbUtilityAdapters[currentComponentIndex];
        currentOldText = oldTexts[currentComponentIndex];
        }
    }   
    
    
    /**
     * Adapter slots are null for null components, so those are skipped.
     */
    public void clearAllHighlights() {
        if( theTextComponents != null ){
        for (int i = 0; i < theTextComponents.length; i++){
            
            if (tbUtilityAdapters[i] != null)
                tbUtilityAdapters[i].removeAllUnderlines();
            
        }
        }
    }
    
    /**
     * Unlike setUserDictionaryFile, this rejects null with a NullPointerException and does not
     * recheck the components.
     */
    public void SetUserDictionaryFile(File userDictionaryFile) {
        
        if (userDictionaryFile == null){
            throw new NullPointerException("Null file name String passed to setUserDictionaryFile(File userDictionaryFile) - " +
                    "ensure userDictionaryFile parameter is not null.");
        }
            getRapidSpellChecker().setUserDictionary(userDictionaryFile);
    	
    }
    
    
    public void mouseClicked(MouseEvent e) {
        
    }

    public void mouseEntered(MouseEvent e){
        
    }
    
    public void mouseExited(MouseEvent e) {
       
    }

    /**
     * The popup trigger is reported on press on some platforms and on release on others, so both
     * handlers test it. OnFocus runs first so the clicked component and its adapter become current
     * before the click position is read.
     */
    public void mousePressed(MouseEvent e) {
        
        if( e.isPopupTrigger() ) 
            {
                OnFocus((Component) e.getSource());
                OnPopup(e);
            }
    }
   
    public void mouseReleased(MouseEvent e){
        if( e.isPopupTrigger() )
            {
                OnFocus((Component) e.getSource());
                OnPopup(e);
            }
    }

    
    /**
     * Only popup menu items register this object as an ActionListener, so the instanceof test
     * routes their clicks.
     */
    public void actionPerformed(ActionEvent e){
        if ( e.getSource() instanceof JMenuItem) {
                    OnPopUpClick(e.getSource(), e);
        }
    }
    

    public void keyPressed(KeyEvent e){
    }
    
    
    
    /**
     * Caret movement does not change the document and raises no DocumentEvent, but it can leave a
     * word that was skipped while typing; a non-forced scan lets the caret test in scanChange
     * decide whether that word is now included.
     */
    public void keyReleased(KeyEvent e){
        
        if( (e.getKeyCode()==KeyEvent.VK_UP||e.getKeyCode()==KeyEvent.VK_DOWN||e.getKeyCode()==KeyEvent.VK_LEFT||e.getKeyCode()==KeyEvent.VK_RIGHT
        	|| e.getKeyCode()==KeyEvent.VK_HOME||e.getKeyCode()==KeyEvent.VK_END||e.getKeyCode()==KeyEvent.VK_PAGE_UP ||e.getKeyCode()==KeyEvent.VK_PAGE_DOWN
        		)&& checkAsYouType == true )
            scanChange(false);
        
    }
    
    public void keyTyped(KeyEvent e){
    }
    
    private void fireSpellCheckStarted() {
    }

    private void fireSpellCheckFinished() {
    }
    
    /**
     * Valid only inside CheckNewText, after checkFromPosition has been set for the current
     * component.
     */
    protected void highlightText( BadWord theBadWord) {
               
        currentTbUtilityAdapter.Underline(theBadWord.getStartPosition()+checkFromPosition,
                theBadWord.getEndPosition()+checkFromPosition, underlineStyle, underlineColor);
    }
    
    protected void deHighlightText( BadWord theBadWord ) {
               
        currentTbUtilityAdapter.RemoveUnderline(theBadWord.getStartPosition()+checkFromPosition,
                theBadWord.getEndPosition()+checkFromPosition,underlineStyle, underlineColor);
    }

    
    /**
     * Returns the whole document text, or "" if the document rejects the range.
     */
    String getPlainText(JTextComponent theTextComponent) {
               
        try {
            return theTextComponent.getDocument().getText(0, (theTextComponent.getDocument().getLength()));
        } catch (BadLocationException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    Vector suggestions;
    
    /**
     * Builds the same items as OnPopup without showing a menu, and returns null when no
     * right-click position is recorded or the clicked word is empty. The array holds
     * min(suggestions, 7) plus one or two option items. For example, 10 suggestions with Add shown
     * give 9 items: suggestions at 0 to 6, Ignore All at 7 and Add at 8.
     */
    public JMenuItem[] getSuggestions(){
        
        
        // A value of -1 is treated as no recorded click position.
        int charIndex = currentTbUtilityAdapter.LastRightClickChar();        
        if( charIndex != -1 ) {             
            int rwordStart = FindWordStart(charIndex);
            int rwordEnd = FindWordEnd(charIndex);
            String idWord = getPlainText(theCurrentTextComponent).substring(rwordStart, rwordEnd);
            
            if( !idWord.equals("")) {
              int numberOfOptions = 1;
               
             if(getShowAddMenuOption()) {
             numberOfOptions = 2;
             }
             else{
                 
             numberOfOptions = 1;
             }
               
             suggestions = getRapidSpellChecker().findSuggestions(idWord);
             
             if(suggestions.size()>=7)
                 menuItems = new JMenuItem[7 + numberOfOptions];
             else if (suggestions.size()>0 )
                 menuItems = new JMenuItem[numberOfOptions + suggestions.size()];
             else
                 menuItems = new JMenuItem[numberOfOptions + suggestions.size()];
         
        
             int sptr = 0;
               
             // at most 7 suggestions are offered
             for( int i=0; i<suggestions.size(); i++ ){
             String sugg = (String) suggestions.get(i);
             if(sptr<7 ) {
                 menuItems[sptr] = new JMenuItem(sugg);
                 menuItems[sptr].addActionListener(this);

               sptr++;
             }
             }
               
             // After the loop, sptr equals the number of suggestions placed, so Ignore All lands
             // right after them.
             menuItems[sptr] = new JMenuItem( CultureText.get(ignoreAllButtonText,guiLanguage));
             menuItems[sptr].addActionListener(this);
            if(getShowAddMenuOption()) {
             menuItems[sptr+1] = new JMenuItem(CultureText.get(addButtonText,guiLanguage));
             menuItems[sptr+1].addActionListener(this);
             
             // Add is disabled when the checker has no valid user dictionary to store the word in.
             if (getRapidSpellChecker().userDictionary == null || !getRapidSpellChecker().userDictionary.isValid())
            	 menuItems[sptr+1].setEnabled(false);
             
            }

               return menuItems;
            }
            else
            return null;
        }
        else
            return null;
    
    }
    
    /**
     * A fresh menu is built on every trigger, and only when nothing is selected and suggestion
     * menus are enabled; the word is found by widening the last right-click character to word
     * boundaries.
     */
    protected void OnPopup(MouseEvent e) {
       
        contextMenu = new JPopupMenu();
        
        
        int charIndex = currentTbUtilityAdapter.LastRightClickChar();
        
        if( charIndex != -1 && theCurrentTextComponent.getSelectionEnd()-theCurrentTextComponent.getSelectionStart()==0 && getShowSuggestionsContextMenu() ) {
            
            int rwordStart = FindWordStart(charIndex);
            int rwordEnd = FindWordEnd(charIndex);
            
            String idWord = getPlainText(theCurrentTextComponent).substring(rwordStart, rwordEnd);
           
            if( !idWord.equals("")) {
              
                int numberOfOptions = 1;
               
             if(getShowAddMenuOption()) {
             numberOfOptions = 2;
             }
             else{
                 
             numberOfOptions = 1;
             }
               
             suggestions = getRapidSpellChecker().findSuggestions(idWord);
             
             if(suggestions.size()>=7)
                 menuItems = new JMenuItem[7 + numberOfOptions];
             else if (suggestions.size()>0 )
                 menuItems = new JMenuItem[numberOfOptions + suggestions.size()];
             else
                 menuItems = new JMenuItem[numberOfOptions + suggestions.size()];
         
        
             int sptr = 0;
               
             for( int i=0; i<suggestions.size(); i++ ){
             String sugg = (String) suggestions.get(i);
             if(sptr<7 ) {
                 menuItems[sptr] = new JMenuItem(sugg);
                 menuItems[sptr].addActionListener(this);

               sptr++;
             }
             }
               
             menuItems[sptr] = new JMenuItem(CultureText.get(ignoreAllButtonText,guiLanguage));
             menuItems[sptr].addActionListener(this);
            if(getShowAddMenuOption()) {
             menuItems[sptr+1] = new JMenuItem(CultureText.get(addButtonText,guiLanguage));
             menuItems[sptr+1].addActionListener(this);
             
             if (getRapidSpellChecker().userDictionary == null || !getRapidSpellChecker().userDictionary.isValid()) {
            	 menuItems[sptr+1].setEnabled(false);
             }
             
        
            }
                       
             // A separator goes before the first option item, but only if at least one suggestion
             // precedes it. For example, 3 suggestions with Add give length 5 and a separator
             // before index 3.
             for (int i = 0; i < menuItems.length; i++){
               
                
            	 // separate the suggestions from the option items
            	 if( i == menuItems.length-numberOfOptions && menuItems.length > numberOfOptions) {
                   contextMenu.addSeparator();
                 }

                 contextMenu.add(menuItems[i]);
               
             }
       
             contextMenu.show(theCurrentTextComponent,e.getX(),e.getY());
           
        }
        }
    }

    /**
     * Finds the clicked item by identity in menuItems, then recomputes the word from the last
     * right-click position against the current text. The last index means Add when it is shown.
     * Ignore All is second to last with Add and last without. Any lower index is a suggestion,
     * whose index matches its position in suggestions.
     */
    void OnPopUpClick(Object sender, ActionEvent e) {
        
    	int sourceMenuItem = -1;
    	
    	for (int i = 0; i < menuItems.length; i++){
    		if (sender == menuItems[i])
    			sourceMenuItem = i;
    	}

    	if (sourceMenuItem > -1) {
       
        int charIndex = currentTbUtilityAdapter.LastRightClickChar();
        
        if( charIndex != -1 ) {
        int rwordStart= FindWordStart(charIndex);
        int rwordEnd = FindWordEnd(charIndex);
        
        String idWord = getPlainText(theCurrentTextComponent).substring(rwordStart, rwordEnd);
        
        if( sourceMenuItem == menuItems.length-1 && getShowAddMenuOption() ) {
          
        	getRapidSpellChecker().addWord(idWord);
          forceCheckAll();
          
        }
        else if ( (sourceMenuItem == menuItems.length-2 && getShowAddMenuOption()) || ( sourceMenuItem == menuItems.length-1 && !getShowAddMenuOption() ) ) {
          
          getRapidSpellChecker().ignoreAll(idWord);
          
          if(getReapplyHighlights() == true){
        	  currentTbUtilityAdapter.removeAllUnderlines();
          }
        
          forceCheckAll();
        }
        else
        {
            // The replacement fires document events that schedule scans, and forceCheckAll then
            // rechecks every component.
            theCurrentTextComponent.setSelectionStart(rwordStart);
            theCurrentTextComponent.setSelectionEnd(rwordEnd);
        theCurrentTextComponent.replaceSelection((String)suggestions.get(sourceMenuItem));
        forceCheckAll();
        }
        }
    }
    }

    public void changedUpdate(DocumentEvent e) {
        
    }

    /**
     * Insertions and removals are handled alike; the actual diff is recomputed from text snapshots
     * rather than from the event.
     */
    public void insertUpdate(DocumentEvent e) {
            
    	lastDocumentEvent = e;
    	
    	OnTextChanged();
    	
    }
    
    DocumentEvent lastDocumentEvent = null;

    public void removeUpdate(DocumentEvent e){
        lastDocumentEvent = e;
    	OnTextChanged();
    }
    
    
    /**
     * The scan is deferred with invokeLater so it runs after the current document notification has
     * finished, and it reads the edited text.
     */
    protected void OnTextChanged() {
    	
    	Runnable scanChangeRunner = new Runnable() {

			public void run() {
				
				scanChange(false);
				
			}
			
		};
    	
        if ( checkAsYouType == true ){
        	
        	javax.swing.SwingUtilities.invokeLater(scanChangeRunner);
        	
        }
    }

   
    public void focusGained(FocusEvent e) {
        OnFocus(e.getComponent());
    }

    
    /**
     * A forced scan includes the word still under the caret, so a word left half-typed when focus
     * moves away is checked too.
     */
    public void focusLost(FocusEvent e) {
        if ( checkAsYouType == true ) {
        	
            scanChange(true);
        }
    }

    
    /**
     * Listeners exist only after check(), so the arrays are set when this runs. If sender is not
     * in theTextComponents, the previous index and adapter are kept.
     */
    protected void OnFocus(Component sender) {
        
        theCurrentTextComponent = (JTextComponent) sender;
        
        for (int i = 0; i < theTextComponents.length; i++){
            if (theTextComponents[i] == theCurrentTextComponent)
                currentComponentIndex = i;
        }

        currentTbUtilityAdapter = tbUtilityAdapters[currentComponentIndex];
        currentOldText = oldTexts[currentComponentIndex];
    }  
    
   /**
    * Static, so while it is true, scanChange does nothing in every instance.
    */
   static boolean synchronizedScanText = false; 

    /**
     * Locks the current component, which must be non-null. It diffs the text against the snapshot,
     * widens the change to whole words, and checks and stores a new snapshot only when the range
     * qualifies. Otherwise the old snapshot is kept, so the unchecked change is found again by the
     * next scan.
     */
    void scanChange(boolean forceIncludeLastWord) {
    	
			synchronized(theCurrentTextComponent) {
				if (!synchronizedScanText) {
					
					int[] pos = IdentifyChange();
					
					if (pos[0] > -1) {	
	
						wordIt.setText(getPlainText(theCurrentTextComponent));
						
						// The trailing word is included when the text shrank, when forced, when
						// the change ends where isBoundaryLeft holds, or when the caret is not at
						// a right boundary. The trailing word therefore waits while the caret sits
						// right after it, as when typing.
						boolean includeLastWord = getPlainText(theCurrentTextComponent).length() < currentOldText.length()
								|| forceIncludeLastWord || wordIt.isBoundaryLeft(pos[1])
								|| wordIt.isBoundaryRight(theCurrentTextComponent.getSelectionStart()) == false;
	
						pos = AdjustAroundWords(pos, wordIt, includeLastWord);
						checkFromPosition = pos[0];
	
						checkToPosition = pos[1];
	
						// Runs when the range is non-empty, or empty after a deletion, and when it
						// starts inside the text with a following boundary before the end, or the
						// text shrank, or the last word is included.
						if (((checkToPosition > checkFromPosition) || pos[0] == pos[1]
								&& getPlainText(theCurrentTextComponent).length() < currentOldText.length())
								&& (checkFromPosition < getPlainText(theCurrentTextComponent).length()
										&& wordIt.following(checkFromPosition) < getPlainText(theCurrentTextComponent)
												.length()
										|| getPlainText(theCurrentTextComponent).length() < currentOldText.length()
										|| includeLastWord)) {
							
							CheckNewText();
							// The snapshot is taken only after checking, so the next diff starts
							// from text that has been underlined.
							currentOldText = getPlainText(theCurrentTextComponent);
							oldTexts[currentComponentIndex] = currentOldText;
						}
					}
			}
			}
    }

    // Returns the start and end of the region that differs between the current and the previously checked text.
    protected int[] IdentifyChange() {

        String newText = getPlainText(theCurrentTextComponent);

        String oldText = currentOldText;


        int changeStart = -1;
        
        int scanLength = (newText.length() > oldText.length()) ? oldText.length() : newText.length();

        for (int i = 0; i < scanLength; i++)
        if( changeStart < 0 )
            if(newText.charAt(i) != oldText.charAt(i))
                changeStart = i;

        // No difference within the shorter length means a pure append or truncation, so the change
        // starts where the shorter text ends.
        if (changeStart == -1)
            changeStart = (newText.length() > oldText.length()) ? oldText.length() : newText.length();

        int changeEnd = -1;
        // Both bounds stop the backward comparison from running into the common prefix already
        // found.
        for (int i = 1; i <= oldText.length()-changeStart && i <= newText.length()-changeStart; i++)
        if( changeEnd < 0 )
            if (newText.charAt(newText.length()-i) != oldText.charAt(oldText.length()-i))
            changeEnd = newText.length()-i + 1;
            

        // When the whole remaining tail matches, the end is the start plus the net inserted
        // length. For a deletion such as "abc" to "ac", this gives 2 - (3 - 1) = 0, which the
        // clamp below lifts to 1, giving the empty range [1, 1].
        if (changeEnd == -1)
            changeEnd = (newText.length() - (oldText.length() - changeStart));

        // A change that begins at or past the old end covers everything up to the new end.
        if (changeStart >= oldText.length())
        changeEnd = newText.length();

        if (changeEnd == -1 && newText.length() > oldText.length())
        changeEnd = newText.length() - oldText.length();

        if (changeEnd < changeStart)
            changeEnd = changeStart;
        
        // If either text is empty, the whole new text is the change.
        if (scanLength == 0) {
        	changeStart = 0;
        	changeEnd = newText.length();
        }

        int[] changePoints = new int[2];
        changePoints[0] = changeStart;
        changePoints[1] = changeEnd;

        return changePoints;
    }  
        
    // Widens the changed region to whole word boundaries.
    int[] AdjustAroundWords(int[] positions, AdvancedTextBoundary stb, boolean includeLastWord) {            
        
        int from = positions[0];
        int to = positions[1];
         
            from = FindWordStart(from);
            if (includeLastWord)
            to = FindWordEnd(to);
            else
            to = FindWordStart(to);
            
            positions[0] = from;
            positions[1] = to;

        return positions;
        
    }
    
    /**
     * Checks the substring between checkFromPosition and checkToPosition and walks every word the
     * checker returns. A word is underlined when flagged, not in the ignore list and not inside a
     * tag. Otherwise any underline on it is removed, which clears words that have since been
     * corrected or ignored.
     */
    private void CheckNewText() {

        String wholeText = getPlainText(theCurrentTextComponent);
        String changedText = wholeText.substring(checkFromPosition, checkToPosition);
        
        // extend the checked range so that it does not end inside a tag
        if (getIgnoreXML() ){
            // The range contains '<', so it is extended to the next '>' after that point, or to
            // the end of the text, so a partly edited tag is examined whole.
            int opener = changedText.indexOf("<");
            if (opener > -1) {

                int closer = wholeText.indexOf(">", opener + checkFromPosition);
                if (closer == -1) {
                    closer = wholeText.length();
                }
                if (closer > checkToPosition) {
                    checkToPosition = closer;
                }
                changedText = wholeText.substring(checkFromPosition, checkToPosition);
            } else {
                // With only a '>' in range, the end is extended to the next '<' after it, or to
                // the end of the text.
                int closer = changedText.indexOf(">");
                if (closer > -1) {
                    
                    opener = wholeText.indexOf("<", closer + checkFromPosition);
                    if (opener == -1) {
                        opener = wholeText.length();
                    }
                    if (opener > checkToPosition) {
                        checkToPosition = opener;
                    }
                    changedText = wholeText.substring(checkFromPosition, checkToPosition);
                }
            }
            
        }
    
        // Only the call to check is serialized on the checker; the word iteration below reads its
        // state afterwards.
        synchronized (getRapidSpellChecker()) {
        getRapidSpellChecker().check(changedText);
        }

        int cursorPos = theCurrentTextComponent.getSelectionStart();

        String nextWord;
        // getNextWord yields the words of the last check until null; getWordStart and getWordEnd
        // are relative to changedText, so the ignore-position test adds checkFromPosition.
        while( (nextWord = getRapidSpellChecker().getNextWord()) != null) {

            if (getRapidSpellChecker().flagged(nextWord)
                    && !getRapidSpellChecker().ignoreList.contains(nextWord)
                    && !isInIgnorePos(checkFromPosition+getRapidSpellChecker().getWordStart())) {
                
                highlightText(new BadWord(nextWord, getRapidSpellChecker().getWordStart(), getRapidSpellChecker().getWordEnd()));
                
            } else {

                deHighlightText(new BadWord(nextWord, getRapidSpellChecker().getWordStart(), getRapidSpellChecker().getWordEnd()));
                
            }
        }

        // Puts the selection start back where it was before underlining began.
        if (cursorPos >= 0)
            theCurrentTextComponent.setSelectionStart(cursorPos);

    }
    
    
    // True when pos lies inside an XML tag and XML is being ignored.
    protected boolean isInIgnorePos(int pos) {
        // Scans back from pos - 1 to the nearest '<' or '>' and reports a tag only if '<' is found
        // first. The scan stops at index 0 and tests that character, so in "<a href", pos 3 walks
        // back to index 0, finds '<' and returns true.
        if( pos == 0 )
            return false;
        if (getIgnoreXML()) {

            int startpos = pos - 1;
            String text = getPlainText(theCurrentTextComponent).substring(0, pos);

            while (startpos > 0)
            if ((text.charAt(startpos) == '>') || (text.charAt(startpos) == '<'))
                break;
            else
                startpos--;


            return (text.charAt(startpos) == '<');
        }
        return false;
    }
    
    /**
     * Reloads wordIt with the current text on every call, so a position from an older text is
     * measured against the new one.
     */
    private int FindWordStart(int pos) {
        
 	   int wordStart = pos;
       wordIt.setText(getPlainText(theCurrentTextComponent));
       // Positions outside [0, length) and word starts are returned unchanged, and negative results
       // are clamped to 0.
       if(pos<getPlainText(theCurrentTextComponent).length()&&pos>=0&&!wordIt.isBoundaryLeft(pos))
    	   wordStart = wordIt.preceding(pos);
        if( wordStart < 0)
            wordStart = 0;
        
        return wordStart;
    }
    
    /**
     * A position at or past the text length, or already at a right boundary, is returned
     * unchanged; otherwise the next boundary after it is used.
     */
    private int FindWordEnd(int pos) {
        
        int wordEnd = pos;
         
        wordIt.setText(getPlainText(theCurrentTextComponent));
        if( getPlainText(theCurrentTextComponent).length() > pos && wordIt.isBoundaryRight(pos) == false )
            wordEnd = wordIt.following(pos);
        
        if( wordEnd < 0 )
            wordEnd = 0;
        
        return wordEnd;
        
        
    }
    

    /**
     * A lone current component is wrapped into a one-element list. Adapters and snapshots are then
     * rebuilt at the list's size. Null entries get no adapter and no listeners.
     */
    void check() {
       
    	if (theTextComponents == null || theTextComponents.length == 0){
    		theTextComponents = new JTextComponent[1];
    		theTextComponents[0] = theCurrentTextComponent;
    		currentComponentIndex = 0;
    	}
		// Key.init runs on every attach, and an information dialog is shown over the first
		// component when Key.ver equals "evaluation".
		Key.init();
		if (Key.ver.equals( "evaluation"))
		{
		JOptionPane.showMessageDialog( theTextComponents[0], "Welcome to the Quillmark RapidSpell Desktop Evaluation.    There are no 'z' words in the main dictionary.", "Evaluation", JOptionPane.INFORMATION_MESSAGE);
		}
		

        tbUtilityAdapters = new TextBoxUtilityAdapter[theTextComponents.length];
        oldTexts = new String[theTextComponents.length];
        
        for (int i = 0; i < theTextComponents.length; i++){
            if (theTextComponents[i] != null) {
                theTextComponents[i].addFocusListener(this);
                // The snapshot starts as the current text, so with checking off only later edits
                // are diffed; with checking on, forceCheckAll resets it to "" and checks the whole
                // text.
                oldTexts[i] = theTextComponents[i].getText();
                tbUtilityAdapters[i] = createNewTextBoxUtilityAdapter(theTextComponents[i]);
                tbUtilityAdapters[i].addDocumentListener(this);
                theTextComponents[i].addMouseListener(this);
                theTextComponents[i].addKeyListener(this);
            }
        }

        if (checkAsYouType){
        	
	        fireSpellCheckStarted();
	        
	        forceCheckAll();
        }
    }

    /**
     * Factory for each component's adapter. It passes the reapplyHighlights value at that moment
     * and this instance, and subclasses can override it to supply a different adapter.
     */
    protected TextBoxUtilityAdapter createNewTextBoxUtilityAdapter(
			JTextComponent textBox) {
		return new TextBoxUtilityAdapter( textBox, getReapplyHighlights(), this );
	}
}
