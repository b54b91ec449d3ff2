package com.ralvanix.rapidSpell.desktop;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Mirrors spelling errors as Underline records kept sorted by start offset, and keeps them and the
 * text component's highlights in step with document edits.
 */
public class TextBoxUtilityAdapter implements DocumentListener, MouseListener,PropertyChangeListener {

	protected JTextComponent textBox;
	Graphics textBoxCanvas;
	protected String currentText;
	protected String oldText;
	int [] changeIndices = new int[2];

	boolean reapplyHighlights = false, inScroll = false, middleScroll = false;
	
	int lastRightClickChar;
	
	public int LastRightClickChar(){
		return lastRightClickChar;
	}
	
	protected ArrayList /*Underline*/ underlines = new ArrayList();
	
	WavyUnderlinePainter highlightPainter = null;

	Highlighter highlighter;

    String getPlainText(JTextComponent theTextComponent){
        try {
            return theTextComponent.getDocument().getText(0, theTextComponent.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    protected WavyUnderlinePainter getNewWavyUnderlinePainter(){
        return new WavyUnderlinePainter();
    }

	public TextBoxUtilityAdapter(JTextComponent t) {
		highlightPainter = this.getNewWavyUnderlinePainter();
		textBox = t;
		textBox.addPropertyChangeListener(this);
		textBox.getDocument().addDocumentListener(this);
		textBox.addMouseListener(this);
		highlightPainter.setUnderlineStyle(UnderlineStyle.Wavy);
		oldText = this.getPlainText(textBox);
		currentText = oldText;
	}
	
	protected TextBoxUtilityAdapter(JTextComponent t, boolean reapplyUnderlines, RapidSpellAsYouType ayt) {
		this(t);
		reapplyHighlights = reapplyUnderlines;
		this.ayt = ayt;
	}

	Highlighter getHighlighter(){
		if (highlighter == null)
			highlighter = textBox.getHighlighter();
		return highlighter;
	}

	RapidSpellAsYouType ayt;

	/**
	 * A new document gets this listener moved over and all underlines rebuilt; a new highlighter
	 * is taken up and the underline list is emptied before the refresh.
	 */
	public void propertyChange(PropertyChangeEvent evt) { 
	    if(evt.getPropertyName().equals("document") && evt.getSource() == textBox){
	        ((Document)evt.getOldValue()).removeDocumentListener(this);
	        textBox.getDocument().addDocumentListener(this);
	        //will clear all underlines, because the document could have changed to a different one.
	        this.removeAllUnderlines();
	        insertUpdate(null);//refresh the underlines
	    }
	    if(evt.getPropertyName().equals("highlighter") && evt.getSource() == textBox){
	        highlighter = null;
	        this.getHighlighter();//will set highlighter to the text box's new highlighter.
	        if (highlighter != null){//refresh the underlines
		        underlines.clear();
		        this.insertUpdate(null);
			}
	    }
	}

	ArrayList documentListeners = new ArrayList(1);

	public void addDocumentListener(DocumentListener l){
		documentListeners.add(l);
	}
	public void removeDocumentListener(DocumentListener l){
		documentListeners.remove(l);
	}

	/**
	 * Listeners are copied under the lock so they can be called without holding it.
	 */
	public void changedUpdate(DocumentEvent e){
		ArrayList listeners = null;
		synchronized (this) {
			listeners = (ArrayList)documentListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DocumentListener)listeners.get(i)).changedUpdate(e);
		}

	}
	/**
	 * When you first insert text the insertUpdate will be called,
	 * it appears like all the text has changed.
	 */
	public void insertUpdate(DocumentEvent e){

		RunOnTextChanged(false);

		ArrayList listeners = null;
		synchronized (this) {
			listeners = (ArrayList)documentListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DocumentListener)listeners.get(i)).insertUpdate(e);
		}
		
		if (reapplyHighlights)
			reapplyUnderlines(UnderlineStyle.Wavy, Color.red);
	}
	
	void showHighlights(){
		for (int i = 0; i < underlines.size(); i++) {
			tu = (Underline) underlines.get(i);
		}	
		Highlighter.Highlight [] highlights = getHighlighter().getHighlights();
		for (int i = 0; i < highlights.length; i++) {
			highlight = highlights[i];
		}
	}
	

	public void removeUpdate(DocumentEvent e){

		RunOnTextChanged(true);

		ArrayList listeners = null;
		synchronized (this) {
			listeners = (ArrayList)documentListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DocumentListener)listeners.get(i)).removeUpdate(e);
		}

	}

	Underline tu;
	Highlighter.Highlight highlight;
	boolean contains;

	public void Underline(int start, int end, int style, Color color) {
		int insertPos = underlines.size();
		contains = false;
		//can't just check if Contains this one, cause could contain a shorter duplicate word error.
		for (int i = 0; i < underlines.size(); i++) {
			tu = (Underline) underlines.get(i);
			if (tu.Start >= start && tu.End <= end){//then it can contain!
				tu.Start = start;//in case only the length changed.
				tu.End = end;
				Highlighter.Highlight [] highlights = getHighlighter().getHighlights();
				for (int hi = 0; hi < highlights.length; hi++) {
					highlight = highlights[hi];
					if(highlight.getStartOffset() >= start && highlight.getEndOffset() <= end){//then this is the one... (within)
						try{
							getHighlighter().changeHighlight(highlight, tu.Start, tu.End);
						}catch(BadLocationException ex){}
						break;
					}
				}
				contains = true;
				break;
			}
			// Underlines are kept sorted by start, so the new one goes in before the first
			// underline starting at or after its start.
			if(tu.Start >= start){//insert before this one (in sequence)
				insertPos = i;
				break;
			}
		}
		if (!contains) {
			underlines.add(insertPos, new Underline(start, end, style, color));
			try {
				highlightPainter.setUnderlineStyle(style);
				highlightPainter.setColor(color);
				getHighlighter().addHighlight(start, end, highlightPainter);
			} catch (BadLocationException ex) {
			}
		}
	}

	public void reapplyUnderlines(int underlineStyle, Color c){

		for (int i = 0; i < underlines.size(); i++) {
			tu = (Underline) underlines.get(i);


			try {
				highlightPainter.setUnderlineStyle(underlineStyle);
				highlightPainter.setColor(c);
				getHighlighter().addHighlight(tu.Start, tu.End, highlightPainter);
			} catch (BadLocationException ex) {
			}



		}
	}
	
	public void RemoveUnderline(int start, int end, int style, Color color) {
		contains = false;
		for (int i = 0; i < underlines.size(); i++) {
			tu = (Underline) underlines.get(i);
			// Removes only the first underline lying within the range; the loop stops early once a
			// start passes the range, relying on the sorted order.
			if(tu.Start >= start && tu.End <= end){//then it definitely contains (within)			
				underlines.remove(i);
				i--;
				contains = true;
				break;
			}
			if(tu.Start > start){//can't contain (after this one, in sequence)	
				break;
			}
		}
		if(contains){
			Highlighter.Highlight [] highlights = getHighlighter().getHighlights();
			for (int i = 0; i < highlights.length; i++) {
				highlight = highlights[i];
				if(highlight.getStartOffset() >= start && highlight.getEndOffset() <= end){//then this is the one (within)
					getHighlighter().removeHighlight(highlight);
					return;
				}
			}
		}
	}
	
	//underlineIndex is the index into underlines, not highlights, highlight index may be different
	public void RemoveUnderline(int underlineIndex) {
		tu = (Underline) underlines.get(underlineIndex);
		underlines.remove(underlineIndex);//delete it from the UnderlineList (so Underlines Doesnt return this errors highlight)
		Highlighter.Highlight [] highlights = getHighlighter().getHighlights();
		for (int i = 0; i < highlights.length; i++) {
			highlight = highlights[i];
			if(highlight.getStartOffset() >= tu.Start && highlight.getEndOffset() <= tu.End){//then this is the one (within)
				getHighlighter().removeHighlight(highlight);
				break;
			}
		}
	}

	public void removeAllUnderlines() {
		// The i-- and i++ cancel out, so element 0 is removed each pass until the list is empty.
		for (int i = 0; i < underlines.size(); i--, i++) {
			underlines.remove(i);
		}
		getHighlighter().removeAllHighlights();
	}

	boolean insertUpdateToRun = false;

	/**
	 * In reapply mode the rescan is deferred with invokeLater and the insert flag is raised at
	 * once, so a queued remove can tell that an insert is pending.
	 */
	void RunOnTextChanged(boolean fromRemoveUpdate){
		if(reapplyHighlights){
			if (fromRemoveUpdate){
				Runnable scanChangeRunner = new Runnable() {
					public void run(){
						rOnTextChanged(true);
					}
				};
				SwingUtilities.invokeLater(scanChangeRunner);
			}else{
				insertUpdateToRun = true;
				Runnable scanChangeRunner = new Runnable() {
					public void run(){
						rOnTextChanged(false);
					}
				};
				SwingUtilities.invokeLater(scanChangeRunner);
			}
		} else
			this.OnTextChanged();

	}
	
	//a pending insert update takes over a queued remove update.
	void rOnTextChanged(boolean fromRemoveUpdate){
		// A queued remove does nothing while an insert is pending; the insert's run rescans and
		// then clears the flag.
		if (insertUpdateToRun && fromRemoveUpdate){
		
		}else{
			this.OnTextChanged();
			insertUpdateToRun = false;
		}
	}

	protected void OnTextChanged() {
		boolean haveRemoved = false;
		currentText = this.getPlainText(textBox);

		// Example: old "the cat", new "the scat" gives changeIndices {4,5} and changeMagnitude +1,
		// so an underline at 4..7 shifts to 5..8 and is then dropped because the change start 4
		// lies inside its original span.
		changeIndices = this.IdentifyChange();//the point that the change started from
		//to calculate how far now the error should be from the start of the word.
		//may have multiple parts to the change, eg. select 3 words on line 1 and
		//press backspace and then cursor is on line 1 and the change from the
		//start of the lines were the same.
		int changeMagnitude = (currentText.length() - oldText.length());

		oldText = currentText; //update oldtext with the text we've just read in

		//Offset all errors in the word the error is on, by the amount of the change
		//Cycle through underlines
		for (int i = 0; i < underlines.size() && i >= 0; i++) {
			Underline tu = (Underline) underlines.get(i);
			if (changeIndices [0] <= tu.Start) {//if the error is on the same word as the change started on
				if (tu.Start + changeMagnitude >= changeIndices [0])//and the change hasn't deleted the whole underline
					tu.Start = tu.Start + changeMagnitude;//then set the start of the current underline, to this new position
				else
					tu.Start = changeIndices [0];//else, the underline starts at the beginning of the change
			}
			if (changeIndices [0] < tu.End){//if current underline isn't totally before the change		
				if (tu.End + changeMagnitude >= changeIndices [0]) { //if the underline isnt totally removed
					tu.End = tu.End + changeMagnitude;//change the end of the selected underline
				} else 
					tu.End = changeIndices [0];
			}

			int c0 = changeIndices [0];//changeStart
			int c1 = changeIndices [1];//changeEnd		
			int us = tu.Start;//underlineStart
			int ue = tu.End;//underlineEnd
			if(c0 >= us && c0 < ue ||//if the START of the change is within the UNDERLINE somewhere	
				c1 > us && c1 <= ue ||//if the END of the change is within the UNDERLINE somewhere
				c0 <= us && c1 >= ue || //change totally encloses underline
				us == ue//the underline has collapsed into 0 length
			){
				RemoveUnderline(i);//delete it from the UnderlineList (so Underlines Doesnt return this errors highlight)
				haveRemoved = true;
				// Step back because removal shifted the next underline into this index.
				i--;//the next underline has moved to this index.
			}
		}


		// In reapply mode all highlights are rebuilt from the list; when anything was removed, a
		// full recheck is requested first so removed errors can be found again.
		if(reapplyHighlights){
			this.getHighlighter().removeAllHighlights();
			if (haveRemoved)
				ayt.forceCheckAll();
			this.reapplyUnderlines(UnderlineStyle.Wavy, Color.red);
		} else {
			this.highlightChecker.checkHighlightLengths(changeIndices);
		}

	}

	HighlightChecker highlightChecker = new HighlightChecker();
	
	class HighlightChecker implements Runnable{
		Thread t;

		public void start(){
			t = new Thread(this, "thread");
			t.start();
		}

		public void run(){
			synchronized(getHighlighter()){
			}
		}

		/**
		 * Go through each highlight, see if the end points are within X characters of
		 * the change points, then change the length
		 * of highlight to match it's corresponding underline.
		 */
		void checkHighlightLengths(int [] changeIndices){
			Highlighter.Highlight [] highlights = (getHighlighter().getHighlights());
			for (int i = 0; i < highlights.length; i++) {
				highlight = highlights[i];
				//if the start or end of the highlight are within 5 of the start or end of the change
				if(
					highlight.getEndOffset()  <= changeIndices[1] && highlight.getEndOffset()  > changeIndices[1] - 5 ||
					highlight.getStartOffset() <= changeIndices[0] && highlight.getStartOffset()   > changeIndices[0] - 5
				){
					for (int ul = 0; ul < underlines.size(); ul++) {
						Underline tu = (Underline) underlines.get(ul);
						if (tu.Start >= highlight.getStartOffset() && tu.End <= highlight.getEndOffset()) {
							try {
								getHighlighter().changeHighlight(highlight, tu.Start, (tu.End));
							}catch(BadLocationException ee){ee.printStackTrace(); }
						}//end if	
					}//end for
				}				
			}//end for
		} //end checkhighlightlengths()
	}

	/**
	 *
	 * @return int[] int[0] is the changeStart and int[1] is the changeEnd
	 * int[0] is the index of the first character that differ
	 * int[1] is the index of the first character at the end that differs,
	 * plus one, which gives us the start position of change from the end.
	 */
	protected int[] IdentifyChange(){
		// Compares from the front for the first differing index and from the back for the end of
		// the change, measured in the new text.
		int changeStart = -1;

		int scanLength = currentText.length() > oldText.length()? oldText.length() :
				currentText.length();

		for (int i = 0; i < scanLength && changeStart < 0; i++) {
			if (currentText.charAt(i) != oldText.charAt(i)) {
				changeStart = i;
			}
		}

		// No difference within the shared length means the change sits at the end of the shorter
		// text; e.g. "ab" to "abc" gives start 2.
		if (changeStart == -1) {
			//all compared characters match, the change is at the end of the shorter text
			changeStart = currentText.length() > oldText.length() ? oldText.length() :
					currentText.length();
		}

		int changeEnd = -1;

		for (int i = 1; i <= scanLength && changeEnd < 0; i++) {
			if (currentText.charAt(currentText.length() - i) !=
					oldText.charAt(oldText.length() - i)) {
				changeEnd = currentText.length() - i + 1;
			}
		}
		// With repeated characters the back scan can end before the start, e.g. "aa" to "aaa"
		// gives start 2 and end 1, so end is raised to start.
		if (changeEnd < changeStart) { //then make it the same
			changeEnd = changeStart;
		}
		// When either text is empty, the whole new text counts as the change.
		if(scanLength == 0){
			changeStart = 0;
			changeEnd = currentText.length();
		}

		int[] changePoints = new int[2];
		changePoints[0] = changeStart;
		changePoints[1] = changeEnd;
		return changePoints;
	}

	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	public void mousePressed(MouseEvent e) {
		OnMousePressed(e.getSource(), e);
	}

	public void mouseReleased(MouseEvent e) {
		OnMousePressed(e.getSource(), e);
	}

	/**
	 * Records the model offset of a popup-trigger click only when it falls inside an underline,
	 * bounds included; otherwise it is set to -1.
	 */
	void OnMousePressed(Object sender, MouseEvent e)
	{
		if (e.isPopupTrigger() && sender == textBox) {
			int index = textBox.getUI().viewToModel(textBox, e.getPoint());
			boolean found = false;

			for (int indice = 0; indice < underlines.size(); indice++) {
				Underline underline = (Underline)underlines.get(indice);
				int start = underline.Start;
				int end = underline.End;

				if (start <= index && end >= index){//current word position
					found = true;//user has right clicked an underlined word.
					break;
				}
			}
			if(found)
				lastRightClickChar = index;
			else
				lastRightClickChar = -1;
		}
	}
}
