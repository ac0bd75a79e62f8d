/*
 * Declares one callback that takes a vertical position, a visible item count and a first
 * character.
 */
package com.elvomex.handofgod.widget;

public interface IIndexBarFilter {
    abstract public void filterList(float interpolatedY, int visibleItemCount, final String firstChar);
}
