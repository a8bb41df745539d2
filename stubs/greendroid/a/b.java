package greendroid.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the cache writer of the app's GreenDroid fork (obfuscated name kept): stores what a stream holds
 * as the cached file of a URL (see c).
 */
public final class b {

	private b() {
	}

	public static void a(String url, InputStream in) throws IOException {
		File file = c.a().b(url);
		File part = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot store " + file);
		}
	}
}
