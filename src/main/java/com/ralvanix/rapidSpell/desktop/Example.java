/*
 * Demonstrates two uses of the spell checking library. The first is a Swing frame whose text area
 * is checked on demand through a RapidSpellGUI dialog. The second is a console routine, test, that
 * runs a RapidSpellChecker over a fixed string against two dictionaries in turn and prints each
 * bad word with its suggestions. The constructor builds the menus, lays out the text area, shows
 * the frame and only then creates and configures rapidGUI. actionPerformed uses that dialog both
 * for checking and for changing its GUI language. main constructs the frame.
 */
package com.ralvanix.rapidSpell.desktop;

import com.ralvanix.rapidSpell.BadWord;
import com.ralvanix.rapidSpell.NoCurrentBadWordException;
import com.ralvanix.rapidSpell.RapidSpellChecker;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class Example extends JFrame implements ActionListener
{
    JMenuBar menuBar;

    JMenu menu;

    JMenu menu2;

    JMenuItem checkSpellingMenuItem;

    JMenuItem englishMenuItem;

    JMenuItem frenchMenuItem;

    JMenuItem germanMenuItem;

    JMenuItem italianMenuItem;

    JMenuItem aytSpellingMenuItem;

    // Application elements
    JTextArea box;

    /**
     * The path is relative, so java.io.File resolves it against the working directory; it becomes
     * the dialog's user dictionary.
     */
    File userDict = new File("mydict.txt");
    
    RapidSpellGUI rapidGUI;

    RapidSpellAsYouType rapidAYT;
    
    void test()
    {
    		// Phonetic suggestions are selected before any check, so every findSuggestions call
    		// below uses that method.
    		RapidSpellChecker c = new RapidSpellChecker();
		c.setSuggestionsMethod(RapidSpellChecker.PHONETIC_SUGGESTIONS);
		// The dictionary is given as an absolute file path, so this routine relies on that file
		// existing on the machine that runs it.
		c.setDictFilePath("C:/Dev/work/components/rapidspell/java/stage/Assembly/RapidSpell-Desktop/build/Full/Dictionaries/US-English/us-english-v2-whole.dict");
		// check scans the whole string; the bad words are then pulled one at a time by
		// nextBadWord, and the loop ends when it returns null.
		c.check("bnaking bannking bankinng praduction preduction rbate pracessor moscowrussia comparisontable semultanieus aplecation");
		BadWord word;
		while((word = c.nextBadWord()) != null)
		{
			System.out.println(word.getWord() + " - is not spelt correctly. Suggestions:");
			try {
				// findSuggestions works on the bad word most recently returned by nextBadWord; if
				// it throws the checked NoCurrentBadWordException, the exception is printed to
				// standard error and the loop goes on to the next word.
				for(Enumeration suggestions = c.findSuggestions().elements(); suggestions.hasMoreElements(); )
				System.out.println(suggestions.nextElement());
			} catch (NoCurrentBadWordException e) {
				System.err.println(e);
			}
		}

		System.out.println("****************************************");
		System.out.println("*****      Switch dictionary       *****");
		System.out.println("****************************************");

		// Setting a new path switches the same checker to another dictionary, and the identical
		// text is then checked again so that the two printed runs can be compared word for word.
		c.setDictFilePath("C:/Dev/work/components/rapidspell/java/stage/Assembly/RapidSpell-Desktop/build/Full/Dictionaries/UK-English/uk-english-v2-whole.dict");
		c.check("bnaking bannking bankinng praduction preduction rbate pracessor moscowrussia comparisontable semultanieus aplecation");
		BadWord badWord;
		while((badWord = c.nextBadWord()) != null)
		{
			System.out.println(badWord.getWord() + " - is not spelt\t correctly. Suggestions:");
			try {
				for(Enumeration suggestions = c.findSuggestions().elements(); suggestions.hasMoreElements(); )
				System.out.println(suggestions.nextElement());
			} catch (NoCurrentBadWordException e) {
				System.err.println(e);
			}
		}
		
		// dispose is called only after both runs have finished, and the local reference is cleared
		// afterwards.
		c.dispose();
		c = null;
    }
    
    public Example()
    {
        super("Spell");

        try
        {
            UIManager
                    .setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            System.out.println("Couldn't configure look and feel: "
                    + e.toString());
        }

        // Closing the window ends the whole JVM rather than just disposing of this frame.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent w)
            {
                System.exit(0);
            }
        });

        // menu
        menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);
        menu = new JMenu("Spelling");
        menu.setMnemonic(KeyEvent.VK_S);
        menu2 = new JMenu("GUI Language");
        menu2.setMnemonic(KeyEvent.VK_G);
        menuBar.add(menu);
        menuBar.add(menu2);
        checkSpellingMenuItem = new JMenuItem("Check Spelling...",
                KeyEvent.VK_C);
        aytSpellingMenuItem = new JCheckBoxMenuItem("Check As You Type", true);
        // Alt+F7 is registered as the keyboard shortcut of the Check Spelling item.
        checkSpellingMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F7, Event.ALT_MASK));
        englishMenuItem = new JMenuItem("English", KeyEvent.VK_E);
        frenchMenuItem = new JMenuItem("French", KeyEvent.VK_F);
        germanMenuItem = new JMenuItem("German", KeyEvent.VK_G);
        italianMenuItem = new JMenuItem("Italian", KeyEvent.VK_I);
        menu.add(checkSpellingMenuItem);
        menu2.add(englishMenuItem);
        menu2.add(frenchMenuItem);
        menu2.add(germanMenuItem);
        menu2.add(italianMenuItem);

        // add action listener
        checkSpellingMenuItem.addActionListener(this);
        aytSpellingMenuItem.addActionListener(this);
        englishMenuItem.addActionListener(this);
        frenchMenuItem.addActionListener(this);
        germanMenuItem.addActionListener(this);
        italianMenuItem.addActionListener(this);

        
        
        // The sample text contains misspelled words, so the dialog has something to report on the
        // first check.
        box = new JTextArea("Welcome to the RapidSpell Desktop Java component.\n\tThis is a small example application that uses the RapidSpellGUI and RapidSpellAsYouType classes to check the text in this JTextComponent.\n\nHere are some misspellings: nesessary freind speeling errars.  \n\nPlease select 'Spelling' from the menu bar to check this document.\n",
                20, 60);
        box.setLineWrap(true);
        box.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(box);
        scrollPane.setPreferredSize(new Dimension(600, 410));
        getContentPane().add(scrollPane);
        this.pack();
        this.setVisible(true);

        // rapidGUI is created only after the frame is visible; it is given the user dictionary,
        // told to include that dictionary in its suggestions, and placed at screen point 300,200.
        rapidGUI = new RapidSpellGUI();
        rapidGUI.setUserDictionaryFile(userDict);
        rapidGUI.setIncludeUserDictionaryInSuggestions(true);
        rapidGUI.setLocation(300, 200);
    

    }

    public void actionPerformed(ActionEvent e)
    {
        // Dispatch compares the event source by identity; Check Spelling hands the text area
        // itself to the dialog, which then checks its contents.
        if (e.getSource() == checkSpellingMenuItem)
            rapidGUI.check(box);
        else if (e.getSource() == englishMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            // Each language item first shows the same notice and then passes its own integer code
            // to setGUILanguage; the codes run from 10001 to 10004 in menu order.
            rapidGUI.setGUILanguage(10001);
        }

        else if (e.getSource() == frenchMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidGUI.setGUILanguage(10002);
        }

        else if (e.getSource() == germanMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidGUI.setGUILanguage(10003);
        }

        else if (e.getSource() == italianMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidGUI.setGUILanguage(10004);
        }

        else if (e.getSource() == aytSpellingMenuItem)
        {
        }
    }

    /**
     * Only the frame is built here; test is never called from main.
     */
    public static void main(String[] args)
    {
        new Example();
    }
}
