/*
 * Provides one shared predicate for filtering objects down to those implementing JalviVoFragment's
 * navigation callback.
 */
package ui.notification;

import java.util.function.Predicate;

/**
 * Matches only JalviVoFragment.NavigationCallback instances. null never matches.
 */
public final class FragmentTypePredicate implements Predicate {

	/**
	 * The predicate keeps no state, so every caller can share this instance.
	 */
	public static final FragmentTypePredicate INSTANCE = new FragmentTypePredicate();

	@Override
	public final boolean test(Object obj) {
		return obj instanceof JalviVoFragment.NavigationCallback;
	}
}
