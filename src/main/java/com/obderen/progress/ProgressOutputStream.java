package com.obderen.progress;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Simple output stream wrapper which reports progress to a listener. */
public final class ProgressOutputStream extends FilterOutputStream {
	private int bytesWritten = 0;
	private final long totalBytes;
	private final ProgressListener listener;

	/**
	 * Creates a progressable stream wrapper.
	 * 
	 * @param out
	 *            Output stream to track progress.
	 * @param totalBytes
	 *            Number of total bytes to be written.
	 * @param listener
	 *            Progress listener. If this is null updates will not be reported.
	 */
	public ProgressOutputStream(OutputStream out, long totalBytes, ProgressListener listener) {
		super(out);
		this.totalBytes = totalBytes;
		this.listener = listener;
	}

	@Override
	public final void write(int oneByte) throws IOException {
		// Single-byte writes only count. Progress is reported once per array write, not once per
		// byte.
		super.write(oneByte);
		bytesWritten++;
	}

	@Override
	public final void write(byte[] buffer) throws IOException {
		// Every byte goes through write(int), so bytesWritten is kept in one place.
		for (int i = 0; i < buffer.length; i++) {
			write(buffer[i]);
		}
		reportProgress();
	}

	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		if (offset < 0 || count < 0 || count + offset > buffer.length || count + offset < 0) {
			throw new IndexOutOfBoundsException();
		}

		int i = 0;
		while (i < count) {
			write(buffer[offset + i]);
			i++;
		}
		reportProgress();
	}

	/** Report the current progress to the registered listener. */
	private void reportProgress() {
		if (listener != null) {
			// A total of zero or less always takes this branch, so the division below never runs
			// with a zero divisor.
			if (bytesWritten >= totalBytes) {
				listener.onProgress(100);
			} else {
				// The percentage is truncated: 999 of 1000 bytes gives 99.9, reported as 99. Only
				// reaching totalBytes reports 100.
				float fPercent = (bytesWritten * 100.0f) / totalBytes;
				int percent = (int) fPercent;
				listener.onProgress(percent);
			}
		}
	}
}
