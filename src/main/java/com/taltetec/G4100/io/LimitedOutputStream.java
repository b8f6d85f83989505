/*
 * Wraps a stream with a byte budget that every write overload draws down, cutting a write that
 * crosses the budget to the bytes still allowed and dropping later ones.
 */
package com.taltetec.G4100.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Passes at most maxWriteLength bytes to the wrapped stream; anything beyond is silently dropped
public class LimitedOutputStream extends FilterOutputStream {
	
	/**
	 * Bytes still allowed; each write subtracts exactly what it forwards.
	 */
	private long remaining;
	
	public LimitedOutputStream(OutputStream outputStream, long maxWriteLength) {
		super(outputStream);
		remaining = maxWriteLength;
	}

	@Override
	public void write(byte[] b) throws IOException {
		long toWriteLength = Math.min(b.length, remaining);
		if (toWriteLength > 0) {
			remaining = remaining - toWriteLength;
			// The int cast cannot overflow since the count is at most b.length.
			super.out.write(b, 0, (int) toWriteLength);
		}
	}
	
	@Override
	public void write(int b) throws IOException {
		if (remaining > 0) {
			remaining = remaining - 1;
			super.out.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		long toWriteLength = Math.min(len, remaining);
		if (toWriteLength > 0) {
			remaining = remaining - toWriteLength;
			super.out.write(b, off, (int) toWriteLength);
		}
	}

}
