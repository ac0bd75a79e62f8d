/*
 * Stand-in for the plist library's value: it wraps a dd-plist value, and its toString() is the
 * value's text.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class PListObject {

    final NSObject value;

    PListObject(NSObject value) {
        this.value = value;
    }

    public static PListObject wrap(NSObject value) {
        if (value instanceof NSArray) {
            return new Array((NSArray) value);
        }
        if (value instanceof NSDictionary) {
            return new Dict((NSDictionary) value);
        }
        return new PListObject(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
