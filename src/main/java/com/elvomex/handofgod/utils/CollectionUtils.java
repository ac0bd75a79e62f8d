/*
 * Filters a collection into a new ArrayList of the elements the predicate accepts, in iteration
 * order; the input is not modified.
 */
package com.elvomex.handofgod.utils;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtils {

	public interface Predicate<T> {
		boolean apply(T type);
	}

	public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
		Collection<T> result = new ArrayList<T>();
		for (T element : target) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
