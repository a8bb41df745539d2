package greendroid.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the image file cache of the app's GreenDroid fork (obfuscated name kept): one file per image URL,
 * in the process's temporary directory (on Android, the application's cache directory).
 */
public final class c {

	private static c instance;

	private final File directory = new File(System.getProperty("java.io.tmpdir"), "greendroid");

	private c() {
	}

	/** The cache. */
	public static synchronized c a() {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** The file that holds (or will hold) the image of this URL. */
	public File b(String url) {
		directory.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			return new File(directory, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cached image of this URL, or null when there is none. */
	public Bitmap a(String url) {
		File file = b(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Empties the cache; answers how many files it deleted. */
	public int b() {
		int deleted = 0;
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
