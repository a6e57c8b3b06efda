/*
 * Turns an XML string into an XmlItem by streaming it through a pull parser and copying the text
 * of the id, type and data elements into that item. Null or empty input, or a failure while
 * setting up the parser, returns null. A failure partway through stops reading and returns the
 * item with whatever fields were already set.
 */
package com.igexin.push.extension.distribution.gbd.utils;

import android.text.TextUtils;

import com.igexin.push.extension.distribution.gbd.bean.XmlItem;
import com.igexin.push.extension.distribution.gbd.log.Logger;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
    public XmlUtils() {
    }

    /**
     * Tags are matched by name at any depth, so a later id, type or data element overwrites an
     * earlier one.
     */
    public static XmlItem parse(String xml) {
        XmlItem info = null;
        if (!TextUtils.isEmpty(xml)) {
            try {
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                pullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
                int eventType = pullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String name = pullParser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                // The item is created only on this first event, so the tag cases
                                // below rely on START_DOCUMENT having come first.
                                info = new XmlItem();
                                break;
                            case XmlPullParser.START_TAG:
                                if ("id".equals(name)) {
                                    // A non-numeric id throws here; the inner catch logs it and
                                    // leaves the loop, keeping the fields set before it.
                                    info.setId(Integer.parseInt(pullParser.nextText()));
                                } else if ("type".equals(name)) {
                                    info.setType(pullParser.nextText());
                                } else if ("data".equals(name)) {
                                    info.setData(pullParser.nextText());
                                }
                        }

                        eventType = pullParser.next();
                    } catch (Exception e) {
                        Logger.log("GBD_XmlUtils", e.toString());
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                Logger.log("GBD_XmlUtils", e.toString());
            }
        }

        return info;
    }
}
