/*
 * Builds a list of app type entries from the bundled asset top1000.xml by streaming it with an
 * XmlPullParser. Each package element opens a new entry, its name and type_id children fill that
 * entry in, and the closing package tag adds it to the list. Failures are logged rather than
 * thrown, and the list is returned with whatever entries were complete by then.
 */
package com.huawei.parentcontrol.data.appkindinfo;

import android.content.Context;

import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * app xml helper class
 */

public class AppXmlHelper {

    /**
     * xml tag package
     */
    private static final String XML_KEY_PKG = "package";

    /**
     * xml tag type name
     */
    private static final String XML_KEY_NAME = "name";

    /**
     * xml tag type id
     */
    private static final String XML_KEY_ID = "type_id";

    /**
     * parse type xml file to data list
     * @param context context
     * @return data list
     */
    public static List<AppTypeInfo> parsePackage(Context context) {
        List<AppTypeInfo> appList = new ArrayList<>();
        InputStream inputStream = null;
        // Holds the entry for the package element being read. It is null outside a package, so any
        // name or type_id tag found there is ignored.
        AppTypeInfo app = null;
        try {
            inputStream = context.getAssets().open("top1000.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (XML_KEY_PKG.equals(xmlPullParser.getName())) {
                            app = new AppTypeInfo();
                        } else if (XML_KEY_NAME.equals(xmlPullParser.getName())) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's end tag, so the next event is whatever follows the
                            // element.
                            String nm = xmlPullParser.nextText();

                            if (app != null) {
                                app.setTypeName(nm);
                            }
                        } else if (XML_KEY_ID.equals(xmlPullParser.getName())) {
                            String string = xmlPullParser.nextText();
                            // A non-numeric type_id such as "x" is logged, and the entry keeps
                            // this fallback of 5.
                            int id = 5;
                            try {
                                id = Integer.parseInt(string);
                            } catch (NumberFormatException e) {
                                Logger.e("AppXmlHelper", "parsePackage -> " + e.toString());
                            }
                            if (app != null) {
                                app.setTypeId(id);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (XML_KEY_PKG.equals(xmlPullParser.getName())) {
                            appList.add(app);
                            app = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch(Exception e) {
            // Any failure, such as a missing asset or malformed XML, ends parsing here. Entries
            // already added are kept, and the one still being read is dropped.
            Logger.e("AppXmlHelper", e.getMessage());
        } finally {
            CloseUtils.close(inputStream);
        }
        return appList;
    }
}
