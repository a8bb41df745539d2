package greendroid.widget;

/**
 * Stand-in for an image load listener of the app's GreenDroid fork (obfuscated name kept): told when an
 * AsyncImageView starts loading, has loaded, or failed.
 */
public interface b {

	void a();

	void b();

	void c();
}
