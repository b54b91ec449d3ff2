/*
 * Keeps loaded spelling dictionaries in one static table keyed by file name alone, so the same
 * file name in different directories shares one entry. A lookup returns the cached dictionary only
 * when it is at least as new as the given timestamp, and drops a stale one.
 */
package com.ralvanix.rapidSpell;

import java.io.File;
import java.util.Hashtable;

/**
 * Caches loaded spelling dictionaries.
 */
public class DictionaryCache {
	static Hashtable dictionaries = new Hashtable();
	
	static void addDictionary(SpellingDictionary dic){
		dictionaries.put(new File(dic.getPath()).getName(), dic);
	}
	
	static SpellingDictionary getDictionary(String path, long lastModified){
		File f = new File(path);
				
		String name = f.getName();
		
		if(dictionaries.containsKey(name)){
			
			SpellingDictionary dic = (SpellingDictionary)dictionaries.get(name);
			
			// Equal stamps count as current: a cached 1000 against a requested 1000 is returned.
			if(dic.getLastModified()>=lastModified){
				return dic;
			}else{
				//out of date.  Remove it as it's no longer usable
				removeDictionary(path);
				return null;
			}
		}else{
			
			return null;
		}
	
	}
	
	public static void removeDictionary(String path){
		File f = new File(path);
		String name = f.getName();

		if(dictionaries.containsKey(name)){
			dictionaries.remove(name);
		}
	}

	public static void removeAllDictionaries(){
		dictionaries.clear();
	}
}
