package greendroid.widget;

/**
 * Stand-in for the second image load listener of the app's GreenDroid fork (obfuscated name kept): told when an
 * AsyncImageView starts loading, when it has loaded (with the view), or failed.
 */
public interface a_2 {

	void a();

	void a(AsyncImageView view);

	void b();
}
