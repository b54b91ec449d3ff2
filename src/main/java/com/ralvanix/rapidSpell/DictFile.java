package com.ralvanix.rapidSpell;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A dictionary file. Each stored byte is the decoded byte plus 50 (mod 256). Decoded, the file
 * starts with a header, one line "type offset lines" a block and an empty line after them, where
 * offset counts bytes from the start of the decoded file; the blocks follow. The word list block
 * holds the words one a line, sorted, in UTF-8.
 */
class DictFile
{
    /**
     * The block type of the word list.
     */
    static final int WORD_LIST = 1;

    byte[] data;

    HashMap dimensions = new HashMap();

    DictFile(InputStream in) throws IOException
    {
        try {
            // The whole file stays in memory so every decoded stream can start again at byte 0.
            // The stream is closed even when reading fails.
            data = in.readAllBytes();
        } finally {
            in.close();
        }
        DecodedStream decoded = getDecodedFileStream();
        StringBuilder line = new StringBuilder();
        // Each header byte becomes one char, so header lines must be single-byte text. The first
        // empty line ends the header; without one, every line up to the end is parsed.
        for (int c = decoded.read(); c != -1; c = decoded.read()) {
            if (c != '\n') {
                line.append((char) c);
            } else if (line.length() == 0) {
                break;
            } else {
                String[] f = line.toString().trim().split("\\s+");
                // A later line for the same type replaces the earlier one.
                dimensions.put(Integer.valueOf(f[0]), new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                line.setLength(0);
            }
        }
    }

    /**
     * The decoded file from its start; reset() goes back there.
     */
    DecodedStream getDecodedFileStream()
    {
        return new DecodedStream(new ByteArrayInputStream(data));
    }

    /**
     * {offset, lines} of the block of the given type.
     */
    int[] getStreamDimensions(int type) throws IOException
    {
        int[] dims = (int[]) dimensions.get(Integer.valueOf(type));
        if (dims == null)
            throw new IOException("The dictionary has no block of type " + type);
        return dims;
    }
}
