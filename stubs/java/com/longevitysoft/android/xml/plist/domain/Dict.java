/*
 * Stand-in for the plist library's dictionary.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

    Dict(NSDictionary value) {
        super(value);
    }

    public Map<String, PListObject> getConfigMap() {
        Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();
        for (Map.Entry<String, NSObject> entry : ((NSDictionary) value).entrySet()) {
            map.put(entry.getKey(), wrap(entry.getValue()));
        }
        return map;
    }
}
