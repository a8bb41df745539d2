// Stand-in for (a)Smack 3's SASLAuthentication (obfuscated org.a.a.x): the SASL mechanisms known and their preference.
package org.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class x {

	private static final Map<String, Class<? extends SASLMechanism>> mechanisms = new HashMap<String, Class<? extends SASLMechanism>>();
	private static final List<String> preferred = new ArrayList<String>();

	/** Registers the class that carries out the named mechanism. */
	public static synchronized void a(String name, Class<? extends SASLMechanism> mechanism) {
		mechanisms.put(name, mechanism);
	}

	/** Puts the named mechanism at the index in the order of preference. */
	public static synchronized void a(String name, int index) {
		// Unlike Smack, repeats are dropped and a too-large index appends rather than throwing.
		preferred.remove(name);
		preferred.add(Math.min(index, preferred.size()), name);
	}

	/** The first preferred, registered mechanism that the offer names, as a new instance, or null. */
	static synchronized SASLMechanism choose(String offer) {
		for (String name : preferred) {
			if (mechanisms.containsKey(name) && offer.contains("<mechanism>" + name + "</mechanism>")) {
				try {
					SASLMechanism mechanism = mechanisms.get(name).getDeclaredConstructor().newInstance();
					mechanism.name = name;
					return mechanism;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
