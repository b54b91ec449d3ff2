package com.ralvanix.rapidSpell;

import java.text.BreakIterator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Word boundaries of a text, from java.text.BreakIterator's word instance for the chosen language,
 * with hyphenated words and XML tags kept whole as the fields ask. A word is a token that starts
 * with a letter or digit.
 */
public class AdvancedTextBoundary
{
    public static final int ENGLISH = 10001;

    public static final int CHINESE = 10002;

    public static final int JAPANESE = 10003;

    public static final int KOREAN = 10004;

    public static final int THAI = 10005;

    /**
     * False: "bird-like" is one word; true: bird, -, like.
     */
    public boolean separateHyphenWords = false;

    /**
     * True: a tag "<...>" is one token and no word.
     */
    public boolean ignoreXML = false;

    /**
     * The language whose word rules are used, one of the constants above.
     */
    public int languageParsing = ENGLISH;

    String text = "";

    int[] boundaries = {0};

    /**
     * Unknown language codes fall back to English word rules.
     */
    static Locale localeOf(int language)
    {
        switch (language) {
            case CHINESE: return Locale.CHINESE;
            case JAPANESE: return Locale.JAPANESE;
            case KOREAN: return Locale.KOREAN;
            case THAI: return new Locale("th");
            default: return Locale.ENGLISH;
        }
    }

    public void setText(String value)
    {
        text = value;
        int n = text.length();
        // One flag per offset from 0 to n, because a boundary can sit at n, the end of the text.
        boolean[] isB = new boolean[n + 1];
        BreakIterator it = BreakIterator.getWordInstance(localeOf(languageParsing));
        it.setText(text);
        for (int b = it.first(); b != BreakIterator.DONE; b = it.next())
            isB[b] = true;
        // i runs from 1 to n-2 so both neighbours of a hyphen exist. Clearing the boundaries at i
        // and i+1 merges both sides and the hyphen into one token.
        for (int i = 1; i + 1 < n; i++) {
            if (text.charAt(i) == '-' && Character.isLetterOrDigit(text.charAt(i - 1))
                    && Character.isLetterOrDigit(text.charAt(i + 1))) {
                isB[i] = separateHyphenWords;
                isB[i + 1] = separateHyphenWords;
            }
        }
        if (ignoreXML) {
            // A tag runs from '<' through the next '>', or to the end when none follows. Setting
            // open to tagEnd - 1 resumes the search after the tag, so a '<' inside it starts no
            // new tag.
            for (int open = text.indexOf('<'); open > -1; open = text.indexOf('<', open + 1)) {
                int close = text.indexOf('>', open);
                int tagEnd = close == -1 ? n : close + 1;
                Arrays.fill(isB, open + 1, tagEnd, false);
                isB[open] = true;
                isB[tagEnd] = true;
                open = tagEnd - 1;
            }
        }
        int count = 0;
        int[] list = new int[n + 1];
        for (int i = 0; i <= n; i++)
            if (isB[i])
                list[count++] = i;
        // Ascending by construction, which the binary searches below need. 0 and n are never
        // cleared, so an empty text gives {0}.
        boundaries = Arrays.copyOf(list, count);
    }

    /**
     * The text's length, its last boundary.
     */
    public int last()
    {
        return text.length();
    }

    /**
     * The first boundary after pos, or BreakIterator.DONE when pos is at the end.
     */
    public int following(int pos)
    {
        int i = Arrays.binarySearch(boundaries, pos);
        // A miss gives the insertion point, which is already the next boundary; a hit steps one
        // past. With {0, 4, 5, 9}: following(4) is 5, following(6) is 9 and following(9) is DONE.
        i = i < 0 ? -i - 1 : i + 1;
        return i < boundaries.length ? boundaries[i] : BreakIterator.DONE;
    }

    /**
     * The last boundary before pos, or BreakIterator.DONE when pos is at the start.
     */
    public int preceding(int pos)
    {
        int i = Arrays.binarySearch(boundaries, pos);
        // With {0, 4, 5, 9}: preceding(4) is 0 and preceding(6) is 5.
        i = (i < 0 ? -i - 1 : i) - 1;
        return i >= 0 ? boundaries[i] : BreakIterator.DONE;
    }

    public boolean isBoundary(int pos)
    {
        return Arrays.binarySearch(boundaries, pos) >= 0;
    }

    /**
     * Whether a word starts at pos.
     */
    public boolean isBoundaryLeft(int pos)
    {
        return pos < text.length() && isBoundary(pos) && Character.isLetterOrDigit(text.charAt(pos));
    }

    /**
     * Whether a word ends at pos.
     */
    public boolean isBoundaryRight(int pos)
    {
        // 0 is always a boundary, so preceding(pos) for pos > 0 is never DONE.
        return pos > 0 && pos <= text.length() && isBoundary(pos) && isBoundaryLeft(preceding(pos));
    }
}
