package com.ralvanix.rapidSpell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the word lists stored in the blocks of a dictionary file.
 */
class DictReader {

	public boolean autoCloseReader = true;
	
	/**
	 * Reads the words of the stream of the given type, one per line, and adds them to the list.
	 * @return the number of words read
	 */
	public int readWordListStream(ArrayList array,int currentStreamType, DictFile dictFile, 
			String encoding) throws IOException {

		InputStream in = dictFile.getDecodedFileStream();
		int[] streamDims = dictFile.getStreamDimensions(currentStreamType);
		// Offsets are counted from the start of the decoded file, so the stream must support
		// reset.
		in.reset();
		in.skip(streamDims[0]);		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,encoding));
		
		String word;
		int i;
		// streamDims[1] is the number of lines in this block. Reading stops early if the stream
		// ends first.
		for (i = 0; i < streamDims[1]; ++i)	{
			word = reader.readLine();
			if (word == null) {break;}
			array.add(word);
		}
		//even if not FULL, could be partial read.  Return the number read.
		return i;

	}

}
