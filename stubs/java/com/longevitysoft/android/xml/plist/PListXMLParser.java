/*
 * Stand-in for the plist library's XML parser: it hands the parsing on to dd-plist and gives the
 * result to its handler.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.nio.charset.StandardCharsets;

public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(String xml) {
        try {
            handler.setPlist(new PList(PListObject.wrap(PropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8)))));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a readable plist", e);
        }
    }
}
