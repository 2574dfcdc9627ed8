/*
 * Reads an XML resource and builds one NavigationItem for every NavigationItem start tag, in
 * document order, returning them as a flat list.
 */
package com.syretor.address.utility.main;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.syretor.address.model.NavigationItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class NavigationInflater {

    public static ArrayList<NavigationItem> inflate(
            Context context, int xmlFileId) throws Exception {
        final ArrayList<NavigationItem> models = new ArrayList<>();

        // Locate the XML resource
        final XmlResourceParser parser =
                context.getResources().getXml(xmlFileId);

        NavigationItem currentModel = null;

        try {
        // Other tags are skipped. The loop ends only at END_DOCUMENT, so an empty resource gives
        // an empty list.
        while (true) {
            final int token = parser.next();
            if (token == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                switch (tag) {
                    case "NavigationItem":
                        // The parser itself is passed as the AttributeSet, so the item's
                        // constructor reads the current tag's attributes. Reflection failures
                        // propagate to the caller.
                        currentModel = NavigationItem.class.getConstructor(Context.class, AttributeSet.class)
                                .newInstance(context, parser);
                        models.add(currentModel);
                        break;
                }
            } else if (token == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (token == XmlPullParser.END_TAG) {
                final String tag = parser.getName();
                switch (tag) {
                    case "NavigationItem":
                        currentModel = null;
                        break;
                }
            }
        }
        } finally {
            // The parser is closed even when reflection throws.
            parser.close();
        }

        return models;
    }
}
