package lohan;

import java.lang.reflect.Method;

/**
 * Stand-in for the reflection hook that an APK patching tool put in front of Method.invoke: it calls the
 * method.
 */
public final class SmaliHook {

	private SmaliHook() {
	}

	public static Object invokeHook(Method method, Object receiver, Object[] args) throws Exception {
		return method.invoke(receiver, args);
	}
}
