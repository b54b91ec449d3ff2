package com.ralvanix.rapidSpell;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a stream for reading. Each byte is decoded by subtracting 50 from it,
 * wrapping around modulo 256.
 */
class DecodedStream extends InputStream {

	InputStream in;
	
	public DecodedStream(InputStream in){
		this.in = in;
	}
	
	@Override
	public int available() throws IOException {
		return this.in.available();
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}

	@Override
	public void mark(int readlimit) {
		this.in.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return this.in.markSupported();
	}

	@Override
	public int read() throws IOException {
		// Returns the decoded byte in 0..255, or -1 only when the underlying stream has ended.
		int encodedByte = this.in.read();
		if (encodedByte!=-1){
			// keep the result in 0..255 so it is never mistaken for end of stream
			int decodedByte = (encodedByte - 50) & 0xFF;
			return decodedByte;
		}else{
			return -1;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int bytesRead = this.in.read(b,off,len);
		int decodedByte;
		for (int i=off; i < (bytesRead+off); i++){
			// The byte is signed, but casting back to byte gives the same wrap as read(): 16
			// becomes -34, stored as 0xDE, which is 222.
			decodedByte = (b[i] - 50) % 256;
			b[i] = (byte)decodedByte;
		}
		return bytesRead;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return this.read(b,0,b.length);
	}

	@Override
	public void reset() throws IOException {
		this.in.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		return this.in.skip(n);
	}
	
	

}
