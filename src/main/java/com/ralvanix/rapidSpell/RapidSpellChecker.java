/*
 * Spell-checks a text word by word. check loads the dictionary through DictionaryCache, copies the
 * parser settings into wordIt and resets the cursor; each nextBadWord call then walks words from
 * position and stops at the first repeat or misspelling. position, previousWord, currentBadWord
 * and wordStart/wordEnd form the cursor state that changeBadWord, setPosition and the undo State
 * move. Suggestions come from the sorted word list and its reversed copy, are filtered by edit
 * distance and are ordered by rank.
 */
package com.ralvanix.rapidSpell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The spell checking engine: finds the misspelt and repeated words of a text, one at a time, and
 * suggests corrections from its dictionary.
 */
public class RapidSpellChecker implements ICheckerEngine
{
    /**
     * Where the check stands: position, the word before it and the current bad word.
     */
    public static class State extends com.ralvanix.rapidSpell.State
    {
        public State(int position, String previousWord, BadWord currentBadWord)
        {
            super(position, previousWord, currentBadWord);
        }
    }

    /**
     * For this value findSuggestions compares phonetic keys with every dictionary word; any other
     * value uses the neighbour search.
     */
    public static final int PHONETIC_SUGGESTIONS = 1;

    public static final int HASHING_SUGGESTIONS = 2;

    static final String BUNDLED_DICTIONARY = "us-english.dict";

    /**
     * Used with find, so it matches anywhere in a white-space-delimited run: text, @, text, a dot,
     * text, none of it @ or white space.
     */
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Words ignored until the checker is gone.
     */
    public ArrayList ignoreList = new ArrayList();

    /**
     * When null, known skips user words and addWord updates only ignoreList.
     */
    public UserDictionary userDictionary;

    /**
     * v2Parser, languageParser, separateHyphenWords and ignoreXML reach wordIt only in check, so
     * changing them takes effect at the next check. The other flags are read on every call.
     */
    boolean ignoreWordsWithDigits = true;
    boolean ignoreCapitalizedWords = false;
    boolean ignoreURLsAndEmailAddresses = false;
    boolean ignoreXML = false;
    boolean lookIntoHyphenatedText = true;
    boolean separateHyphenWords = false;
    boolean checkCompoundWords = false;
    boolean v2Parser = true;
    boolean includeUserDictionaryInSuggestions = false;
    boolean findCapitalizedSuggestions = false;
    boolean suggestSplitWords = true;
    int languageParser = AdvancedTextBoundary.ENGLISH;
    int suggestionsMethod = HASHING_SUGGESTIONS;
    /**
     * Number of words taken on each side of the key's position in each sorted list, so up to 10000
     * per list.
     */
    int considerationRange = 5000;
    /**
     * The anagram search tries up to n! arrangements of n distinct letters, so 5 allows 120
     * lookups.
     */
    int maximumAnagramLength = 5;
    String dictFilePath;

    SpellingDictionary dictionary;
    String text;
    AdvancedTextBoundary wordIt = new AdvancedTextBoundary();
    /**
     * Where findNextWord starts. A value inside a word skips the rest of that word, because it is
     * not a word-start boundary.
     */
    int position;
    String previousWord;
    BadWord currentBadWord;
    int wordStart, wordEnd;

    /**
     * Starts a check of the text: from its start, with no previous and no current bad word.
     * A dictionary file that can't be read throws IllegalStateException.
     */
    public void check(String text)
    {
        dictionary = loadDictionary();
        // With v2Parser off, English word rules apply whatever languageParser says.
        wordIt.languageParsing = v2Parser ? languageParser : AdvancedTextBoundary.ENGLISH;
        wordIt.separateHyphenWords = separateHyphenWords;
        wordIt.ignoreXML = ignoreXML;
        // Must follow the wordIt settings, since setText computes the boundaries from them.
        setText(text);
        position = 0;
        previousWord = null;
        currentBadWord = null;
    }

    void setText(String value)
    {
        text = value;
        wordIt.setText(value);
    }

    SpellingDictionary loadDictionary()
    {
        // The extension test ignores case. Null, or a path such as "words.txt", selects the
        // bundled file.
        boolean bundled = dictFilePath == null || !dictFilePath.toLowerCase().endsWith(".dict");
        String path = bundled ? BUNDLED_DICTIONARY : dictFilePath;
        long lastModified = bundled ? 0 : new File(path).lastModified();
        SpellingDictionary dic = DictionaryCache.getDictionary(path, lastModified);
        if (dic != null)
            return dic;
        try {
            InputStream in = bundled ? RapidSpellChecker.class.getResourceAsStream(BUNDLED_DICTIONARY) : new FileInputStream(path);
            ArrayList norm = new ArrayList();
            // inDictionary, addAnagrams and addNeighbours binary-search norm, so it must be sorted
            // as read.
            new DictReader().readWordListStream(norm, DictFile.WORD_LIST, new DictFile(in), "UTF-8");
            // The reversed words are sorted so that words with a common ending sit together;
            // "running" becomes "gninnur".
            ArrayList back = new ArrayList(norm.size());
            for (int i = 0; i < norm.size(); i++)
                back.add(reverse((String) norm.get(i)));
            Collections.sort(back);
            dic = new SpellingDictionary(norm, back, path, lastModified);
            DictionaryCache.addDictionary(dic);
            return dic;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the dictionary file " + path + ": " + e.getMessage(), e);
        }
    }

    SpellingDictionary dictionary()
    {
        if (dictionary == null)
            dictionary = loadDictionary();
        return dictionary;
    }

    static String reverse(String s)
    {
        return new StringBuilder(s).reverse().toString();
    }

    /**
     * Finds the next word at or after position; false at the end of the text.
     */
    boolean findNextWord()
    {
        if (text == null)
            return false;
        int s = position;
        while (s < text.length()) {
            // Walks from boundary to boundary, and a segment counts as a word only if it starts
            // with a letter or digit. In "hi, yo" the first call finds [0,2), and the next skips
            // "," and " " and finds [4,6).
            int e = wordIt.following(s);
            if (e < 0)
                break;
            if (wordIt.isBoundaryLeft(s)) {
                wordStart = s;
                wordEnd = e;
                position = e;
                return true;
            }
            s = e;
        }
        position = text.length();
        return false;
    }

    /**
     * Returns the checker's own current bad word (not a copy) after moving past it, or null at
     * the end of the text.
     */
    public BadWord nextBadWord()
    {
        currentBadWord = null;
        while (findNextWord()) {
            String word = text.substring(wordStart, wordEnd);
            // Repetition is tested first, so a repeated misspelling is reported as a duplicate.
            // The ignore list and the URL test never apply to duplicates.
            if (isDuplicate(word)) {
                currentBadWord = new BadWord(word, wordStart, wordEnd, BadWord.REASON_DUPLICATE);
            } else if (flagged(word) && !ignoreList.contains(word) && !(ignoreURLsAndEmailAddresses && inURLOrEmail())) {
                currentBadWord = new BadWord(word, wordStart, wordEnd);
            }
            previousWord = word;
            // Returns the stored object itself, so editing or shifting it also changes what
            // changeBadWord and getUndoableStatePoint see.
            if (currentBadWord != null)
                return currentBadWord;
        }
        return null;
    }

    /**
     * Whether the word equals, ignoring case, the word before it with only white space between.
     */
    boolean isDuplicate(String word)
    {
        int k = wordStart;
        while (k > 0 && Character.isWhitespace(text.charAt(k - 1)))
            k--;
        // No white space before the word means it touches the text before it. k == 0 means only
        // white space precedes it.
        if (k == wordStart || k == 0)
            return false;
        // In "the the", k is 3 and preceding(3) is 0, a word start, so the words match. In "the,
        // the", k is 4 and preceding(4) is the comma at 3, so no repeat is reported.
        int s = wordIt.preceding(k);
        return wordIt.isBoundaryLeft(s) && text.substring(s, k).equalsIgnoreCase(word);
    }

    /**
     * Whether the current word lies in a white-space-delimited run that is a URL or an e-mail
     * address.
     */
    boolean inURLOrEmail()
    {
        int s = wordStart, e = wordEnd;
        while (s > 0 && !Character.isWhitespace(text.charAt(s - 1)))
            s--;
        while (e < text.length() && !Character.isWhitespace(text.charAt(e)))
            e++;
        String run = text.substring(s, e);
        return run.contains("://") || run.toLowerCase().startsWith("www.") || EMAIL.matcher(run).find();
    }

    /**
     * Whether the word is reported as a misspelling, the ignore list aside.
     */
    public boolean flagged(String word)
    {
        // Any digit counts, so "mp3" and "4th" are not reported.
        if (ignoreWordsWithDigits && word.chars().anyMatch(Character::isDigit))
            return false;
        // Only words whose cased letters are all upper case pass here: "NASA" is skipped, while
        // "Nasa" is still checked.
        if (ignoreCapitalizedWords && isAllCapitals(word))
            return false;
        if (known(word))
            return false;
        // indexOf > 0 skips a leading hyphen. "bird-like" passes when "bird" and "like" are both
        // known, and empty parts count as known.
        if (lookIntoHyphenatedText && word.indexOf('-') > 0) {
            boolean allKnown = true;
            for (String part : word.split("-"))
                allKnown &= part.length() == 0 || known(part);
            if (allKnown)
                return false;
        }
        // With checkCompoundWords off, a word that splits into two dictionary words is accepted,
        // so "catdog" passes if "cat" and "dog" are known.
        return checkCompoundWords || !isCompound(word);
    }

    boolean isCompound(String word)
    {
        // Both parts need at least two letters, so a word under four letters is never a compound.
        for (int i = 2; i <= word.length() - 2; i++)
            if (inDictionary(word.substring(0, i)) && inDictionary(word.substring(i)))
                return true;
        return false;
    }

    boolean known(String word)
    {
        if (inDictionary(word) || (userDictionary != null && userDictionary.contains(word)))
            return true;
        // Retries without a possessive ending, so "James's" is known when "James" is.
        if (word.endsWith("'s") || word.endsWith("'S"))
            return known(word.substring(0, word.length() - 2));
        return false;
    }

    /**
     * In the dictionary as written, or lower-cased when capitalised or all capitals.
     */
    boolean inDictionary(String word)
    {
        ArrayList norm = dictionary().getNormal();
        if (Collections.binarySearch(norm, word) >= 0)
            return true;
        // Only the "Hello" and "HELLO" shapes are retried in lower case. "hELLO" must match as
        // written, and "PARIS" looks up "paris", not "Paris".
        return (isCapitalized(word) || isAllCapitals(word)) && Collections.binarySearch(norm, word.toLowerCase()) >= 0;
    }

    static boolean isCapitalized(String word)
    {
        // "I" and "Ab1" count as capitalised. "McDonald" does not, because its rest changes when
        // lower-cased.
        return word.length() > 0 && Character.isUpperCase(word.charAt(0)) && word.substring(1).equals(word.substring(1).toLowerCase());
    }

    static boolean isAllCapitals(String word)
    {
        return word.equals(word.toUpperCase()) && !word.equals(word.toLowerCase());
    }

    /**
     * Every word in turn, reported or not; null at the end.
     */
    public String getNextWord()
    {
        // Shares position with nextBadWord, so mixing the two advances a single cursor;
        // currentBadWord is left untouched.
        if (!findNextWord())
            return null;
        previousWord = text.substring(wordStart, wordEnd);
        return previousWord;
    }

    public int getWordStart()
    {
        return wordStart;
    }

    public int getWordEnd()
    {
        return wordEnd;
    }

    public BadWord getCurrentBadWord()
    {
        return currentBadWord;
    }

    /**
     * Replaces the current bad word's range, as it is now, and goes on after the replacement.
     */
    public void changeBadWord(String newWord) throws NoCurrentBadWordException
    {
        if (currentBadWord == null)
            throw new NoCurrentBadWordException("There is no current bad word to change.");
        changeBadWord(currentBadWord, newWord);
        // The search resumes after the replacement, so the new word is not rechecked. Replacing
        // "teh" at [0,3) with "these" sets position to 5, and currentBadWord keeps its old word
        // and end.
        position = currentBadWord.getStartPosition() + newWord.length();
    }

    /**
     * Replaces the range of the given word in the checked text.
     */
    public void changeBadWord(BadWord word, String newWord)
    {
        // Only the text and its boundaries change. Position and any stored offsets past the range
        // are left to the caller and shift by newWord.length() minus the range's length.
        setText(text.substring(0, word.getStartPosition()) + newWord + text.substring(word.getEndPosition()));
    }

    public void ignoreAll(String word)
    {
        ignoreList.add(word);
    }

    /**
     * Ignores the word from now on and adds it to the user dictionary when one is set.
     */
    public void addWord(String word)
    {
        ignoreList.add(word);
        if (userDictionary != null)
            userDictionary.addWord(word);
    }

    public ArrayList getIgnoreList()
    {
        return ignoreList;
    }

    /**
     * A state to revert to, after which nextBadWord reports the current bad word again.
     */
    public State getUndoableStatePoint()
    {
        if (currentBadWord == null)
            return new State(position, previousWord, null);
        // Saves the bad word's start as the position so findNextWord finds the word again after a
        // revert: a bad word at [10,14) with position 14 is saved as 10. The copy shields the
        // saved state from later edits.
        return new State(currentBadWord.getStartPosition(), previousWord, currentBadWord.copy());
    }

    public void revertToUndoableStatePoint(State state)
    {
        position = state.getPosition();
        previousWord = state.getPreviousWord();
        // Copied so the same state can be restored repeatedly. The text is not part of State, so
        // changes made since it was taken remain.
        currentBadWord = state.getCurrentBadWord() == null ? null : state.getCurrentBadWord().copy();
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Suggestions for the current bad word, best first.
     */
    public Vector findSuggestions() throws NoCurrentBadWordException
    {
        if (currentBadWord == null)
            throw new NoCurrentBadWordException("There is no current bad word to find suggestions for.");
        return findSuggestions(currentBadWord.getWord());
    }

    /**
     * Suggestions for the word, best first and without repeats.
     */
    public Vector findSuggestions(String word)
    {
        // A single capital such as "I" is not all capitals but is capitalised, so it is still
        // lower-cased.
        boolean capitalized = isCapitalized(word), allCapitals = word.length() > 1 && isAllCapitals(word);
        String w = capitalized || allCapitals ? word.toLowerCase() : word;
        LinkedHashSet candidates = new LinkedHashSet();
        SpellingDictionary dic = dictionary();
        if (suggestionsMethod == PHONETIC_SUGGESTIONS) {
            String key = phoneticKey(w);
            for (int i = 0; i < dic.getNormal().size(); i++)
                if (phoneticKey((String) dic.getNormal().get(i)).equals(key))
                    candidates.add(dic.getNormal().get(i));
        } else {
            // Neighbours of w share its start, and neighbours of reversed w share its end. The set
            // drops repeats and keeps first-seen order.
            addNeighbours(candidates, dic.getNormal(), w, false);
            addNeighbours(candidates, dic.getBackwards(), reverse(w), true);
        }
        if (includeUserDictionaryInSuggestions && userDictionary != null)
            candidates.addAll(userDictionary.getWords());
        candidates.remove(w);

        // Words of up to 3 letters allow 1 edit, 4 to 6 letters allow 2, and longer words allow 3;
        // "recieve" (7 letters) keeps candidates within 3 edits.
        int limit = w.length() <= 3 ? 1 : w.length() <= 6 ? 2 : 3;
        ArrayList ranked = new ArrayList();
        for (Object c : candidates) {
            int d = distance(w.toLowerCase(), ((String) c).toLowerCase());
            if (d <= limit)
                ranked.add(new Object[] {c, Integer.valueOf(rank(w, (String) c, d))});
        }
        // List.sort is stable, so candidates with equal rank keep the order they were gathered in.
        ranked.sort((a, b) -> ((Integer) ((Object[]) a)[1]).compareTo((Integer) ((Object[]) b)[1]));

        LinkedHashSet result = new LinkedHashSet();
        for (Object r : ranked)
            result.add(((Object[]) r)[0]);
        // Anagrams come after the ranked words, and any already ranked keep their place.
        if (w.length() <= maximumAnagramLength)
            addAnagrams(result, "", w);
        // Unlike in isCompound, parts may be one letter here, so "alot" can give "a lot".
        if (suggestSplitWords)
            for (int i = 1; i < w.length(); i++)
                if (inDictionary(w.substring(0, i)) && inDictionary(w.substring(i)))
                    result.add(w.substring(0, i) + " " + w.substring(i));
        result.remove(w);

        LinkedHashSet shaped = new LinkedHashSet();
        for (Object s : result) {
            String suggestion = (String) s;
            // Applies only with findCapitalizedSuggestions on: for "Teh", the suggestion "the"
            // becomes "The". Suggestions that shape to the same text are kept once.
            if (findCapitalizedSuggestions && allCapitals)
                suggestion = suggestion.toUpperCase();
            else if (findCapitalizedSuggestions && capitalized)
                suggestion = Character.toUpperCase(suggestion.charAt(0)) + suggestion.substring(1);
            shaped.add(suggestion);
        }
        return new Vector(shaped);
    }

    /**
     * Adds the considerationRange words on each side of where the key sorts in the list.
     */
    void addNeighbours(LinkedHashSet candidates, ArrayList list, String key, boolean reversed)
    {
        // A missing key gives its insertion point. The window [at - range, at + range) is clipped
        // to the list, so at = 3 with range 5000 covers indices 0 to 5002.
        int at = Collections.binarySearch(list, key);
        at = at < 0 ? -at - 1 : at;
        for (int i = Math.max(0, at - considerationRange); i < Math.min(list.size(), at + considerationRange); i++)
            candidates.add(reversed ? reverse((String) list.get(i)) : list.get(i));
    }

    void addAnagrams(LinkedHashSet result, String prefix, String rest)
    {
        if (rest.length() == 0) {
            if (Collections.binarySearch(dictionary().getNormal(), prefix) >= 0)
                result.add(prefix);
            return;
        }
        for (int i = 0; i < rest.length(); i++)
            if (rest.indexOf(rest.charAt(i)) == i)
                addAnagrams(result, prefix + rest.charAt(i), rest.substring(0, i) + rest.substring(i + 1));
    }

    /**
     * Lower is better: the edit distance first, then a matching sound, then the same length.
     */
    static int rank(String word, String candidate, int distance)
    {
        // The penalties add at most 3, less than one edit's 4, so distance decides first. A
        // distance-1 candidate with a different sound and length scores 4 + 2 + 1 = 7, still ahead
        // of any distance-2 candidate at 8 or more.
        int score = distance * 4;
        if (!phoneticKey(word).equals(phoneticKey(candidate)))
            score += 2;
        if (word.length() != candidate.length())
            score += 1;
        return score;
    }

    /**
     * Edit distance where a swap of two neighbouring letters counts one.
     */
    static int distance(String a, String b)
    {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++)
            d[i][0] = i;
        for (int j = 0; j <= b.length(); j++)
            d[0][j] = j;
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                // Counts an adjacent swap as one edit: "teh" to "the" costs d[1][1] + 1 = 1, not
                // two substitutions.
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1))
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
            }
        }
        return d[a.length()][b.length()];
    }

    /**
     * Indexed by c - 'a', one entry per letter from a to z; a '0' entry adds nothing to the key.
     */
    static final String SOUND_GROUPS = "01230120022455012623010202";

    /**
     * The first letter, then the sound group of each further consonant, with repeats collapsed.
     */
    static String phoneticKey(String word)
    {
        String w = word.toLowerCase();
        if (w.length() == 0)
            return "";
        StringBuilder key = new StringBuilder().append(w.charAt(0));
        // The first character's group is never recorded in last, and a '0' letter does not reset
        // last. Only a change of group between coded letters adds a digit.
        char last = ' ';
        for (int i = 1; i < w.length(); i++) {
            char c = w.charAt(i);
            char group = c >= 'a' && c <= 'z' ? SOUND_GROUPS.charAt(c - 'a') : '0';
            if (group != '0' && group != last)
                key.append(group);
            if (group != '0')
                last = group;
        }
        return key.toString();
    }

    /**
     * Lets go of the dictionary and the text; the settings, user dictionary and ignore list stay.
     */
    public void dispose()
    {
        // nextBadWord returns null until the next check, which loads the dictionary again.
        dictionary = null;
        text = null;
        currentBadWord = null;
    }

    public UserDictionary getUserDictionary()
    {
        return userDictionary;
    }

    public void setUserDictionary(File file)
    {
        userDictionary = new UserDictionary(file);
    }

    public String getDictFilePath()
    {
        return dictFilePath;
    }

    /**
     * A path to a .dict file to check against; anything else means the bundled dictionary.
     */
    public void setDictFilePath(String path)
    {
        dictFilePath = path;
        // Dropped so that the next use loads the dictionary from the new path.
        dictionary = null;
    }

    public boolean getCheckCompoundWords() { return checkCompoundWords; }

    public void setCheckCompoundWords(boolean value) { checkCompoundWords = value; }

    public boolean getSuggestSplitWords() { return suggestSplitWords; }

    public void setSuggestSplitWords(boolean value) { suggestSplitWords = value; }

    public boolean getIgnoreWordsWithDigits() { return ignoreWordsWithDigits; }

    public void setIgnoreWordsWithDigits(boolean value) { ignoreWordsWithDigits = value; }

    public boolean getIgnoreCapitalizedWords() { return ignoreCapitalizedWords; }

    public void setIgnoreCapitalizedWords(boolean value) { ignoreCapitalizedWords = value; }

    public boolean getIgnoreURLsAndEmailAddresses() { return ignoreURLsAndEmailAddresses; }

    public void setIgnoreURLsAndEmailAddresses(boolean value) { ignoreURLsAndEmailAddresses = value; }

    public boolean getIgnoreXML() { return ignoreXML; }

    public void setIgnoreXML(boolean value) { ignoreXML = value; }

    public boolean getLookIntoHyphenatedText() { return lookIntoHyphenatedText; }

    public void setLookIntoHyphenatedText(boolean value) { lookIntoHyphenatedText = value; }

    public boolean getSeparateHyphenWords() { return separateHyphenWords; }

    public void setSeparateHyphenWords(boolean value) { separateHyphenWords = value; }

    public int getLanguageParser() { return languageParser; }

    public void setLanguageParser(int language) { languageParser = language; }

    public boolean getV2Parser() { return v2Parser; }

    public void setV2Parser(boolean value) { v2Parser = value; }

    public boolean getIncludeUserDictionaryInSuggestions() { return includeUserDictionaryInSuggestions; }

    public void setIncludeUserDictionaryInSuggestions(boolean value) { includeUserDictionaryInSuggestions = value; }

    public int getSuggestionsMethod() { return suggestionsMethod; }

    public void setSuggestionsMethod(int method) { suggestionsMethod = method; }

    public void setConsiderationRange(int range) { considerationRange = range; }

    public void setMaximumAnagramLength(int length) { maximumAnagramLength = length; }

    public void setFindCapitalizedSuggestions(boolean value) { findCapitalizedSuggestions = value; }
}
