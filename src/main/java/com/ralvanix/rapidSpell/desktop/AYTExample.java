/*
 * Builds a Swing window with a word-wrapped text area that a RapidSpellAsYouType instance watches,
 * using a user dictionary file. The constructor lays out the menus, registers this frame as the
 * listener of every menu item, attaches the checker to the text area and then shows the window.
 * actionPerformed then dispatches on the event source, either to change the checker's GUI language
 * or to switch checking as you type on and off. main only constructs the frame, which shows
 * itself.
 */
package com.ralvanix.rapidSpell.desktop;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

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

public class AYTExample extends JFrame implements ActionListener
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
     * The path is relative, so java.io.File resolves it against the process working directory; the
     * same File object is handed to the checker as its user dictionary.
     */
    File userDict = new File("mydict.txt");

    RapidSpellGUIDialog rapidGUI;

    RapidSpellAsYouType rapidAYT;

    public AYTExample()
    {
        super("Spell");

        // If the platform look and feel cannot be set, the failure is only printed and the frame
        // carries on with the default look and feel.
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
        // Starts ticked; its own selected state is never read later, because the handler negates
        // the checker's flag instead.
        aytSpellingMenuItem = new JCheckBoxMenuItem("Check As You Type", true);
        // Alt+F7 is registered as the keyboard shortcut of the Check Spelling item.
        checkSpellingMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F7, Event.ALT_MASK));
        englishMenuItem = new JMenuItem("English", KeyEvent.VK_E);
        frenchMenuItem = new JMenuItem("French", KeyEvent.VK_F);
        germanMenuItem = new JMenuItem("German", KeyEvent.VK_G);
        italianMenuItem = new JMenuItem("Italian", KeyEvent.VK_I);
        menu.add(aytSpellingMenuItem);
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

        // Loads the icon from the resource root through the Example class.
        setIconImage(new javax.swing.ImageIcon(Example.class.getResource("/etc/icon.gif")).getImage());

        
        // The sample text contains misspelled words, so the checker has something to flag as soon
        // as the window opens.
        box = new JTextArea("Welcome to the RapidSpell Desktop component.\n\tThis is a small example application that uses the RapidSpellGUI and RapidSpellAsYouType classes to check the text in this JTextComponent.\n\nHere are some misspellings: nesessary freind speeling errars.  \n\nPlease select 'Spelling' from the menu bar to check this document.\n",
                20, 60);
        // Wrapping at word boundaries keeps whole words on each line of the 60-column area.
        box.setLineWrap(true);
        box.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(box);
        scrollPane.setPreferredSize(new Dimension(600, 410));
        getContentPane().add(scrollPane);
        
        
        // The checker gets its user dictionary before the text area is attached, and both happen
        // before the frame is packed and shown; the option to include the user dictionary in
        // suggestions is set only after the window is visible.
        rapidAYT = new RapidSpellAsYouType();
        rapidAYT.setUserDictionaryFile(userDict);
        rapidAYT.setTextComponent(box);
        this.pack();
        this.setVisible(true);
        rapidAYT
                .setIncludeUserDictionaryInSuggestions(true);
    }


    public void actionPerformed(ActionEvent e)
    {
        // Dispatch compares the event source by identity against each stored menu item; an event
        // from any other source falls through every branch and does nothing.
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
            rapidAYT.setGUILanguage(10001);
        }

        else if (e.getSource() == frenchMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidAYT.setGUILanguage(10002);
        }

        else if (e.getSource() == germanMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidAYT.setGUILanguage(10003);
        }

        else if (e.getSource() == italianMenuItem)
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "This changes the language of the spell check GUI.\nCheck vendor.example for dictionary availability.",
                            "",
                            JOptionPane.INFORMATION_MESSAGE);
            rapidAYT.setGUILanguage(10004);
        }

        else if (e.getSource() == aytSpellingMenuItem)
        {
            // Toggles by negating the checker's own current flag, so each click flips the state
            // whatever the checkbox shows.
            rapidAYT
                    .setCheckAsYouType(!rapidAYT.getCheckAsYouType());
        }    
    }

    /**
     * Constructing the frame is enough, because the constructor packs and shows it and the window
     * listener ends the program.
     */
    public static void main(String[] args)
    {
        new AYTExample();
    }
}
