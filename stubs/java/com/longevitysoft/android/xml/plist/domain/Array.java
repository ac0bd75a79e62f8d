/*
 * Stand-in for the plist library's array.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;

public class Array extends PListObject {

    Array(NSArray value) {
        super(value);
    }

    public int size() {
        return ((NSArray) value).count();
    }

    public PListObject get(int index) {
        return wrap(((NSArray) value).objectAtIndex(index));
    }
}
