package android.support.v4.view;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Part of the support-layer stand-in (ActionBarSherlock 3.x): presents a platform Menu or MenuItem as the support
 * layer's type, every call handed on to the platform object.
 */
public final class MenuWrapper implements InvocationHandler {

	private final Object target;
	private final Class<?> platformType;

	private MenuWrapper(Object target, Class<?> platformType) {
		this.target = target;
		this.platformType = platformType;
	}

	public static Menu wrap(android.view.Menu menu) {
		return menu instanceof Menu ? (Menu) menu : (Menu) proxy(Menu.class, menu, android.view.Menu.class);
	}

	public static MenuItem wrap(android.view.MenuItem item) {
		return item == null || item instanceof MenuItem ? (MenuItem) item
				: (MenuItem) proxy(MenuItem.class, item, android.view.MenuItem.class);
	}

	private static Object proxy(Class<?> type, Object target, Class<?> platformType) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new MenuWrapper(target, platformType));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class<?> owner = method.getDeclaringClass() == Object.class ? Object.class : platformType;
		Object result;
		try {
			result = owner.getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return result instanceof android.view.MenuItem ? wrap((android.view.MenuItem) result) : result;
	}
}
