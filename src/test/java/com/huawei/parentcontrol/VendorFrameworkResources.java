package com.huawei.parentcontrol;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;

/**
 * Stand-in for the vendor framework's resource package (id 0x02) that the device gives the app: the
 * few entries that the app names by number are answered with the matching plain Android resource.
 * Registered for every test in robolectric.properties.
 */
@Implements(Resources.class)
public class VendorFrameworkResources extends ShadowResources {
    @Implementation
    @Override
    protected XmlResourceParser loadXmlResourceParser(int id, String type) throws Resources.NotFoundException {
        switch (id) {
            case 0x020800ad: // the vendor's standard interpolator
                return super.loadXmlResourceParser(android.R.interpolator.fast_out_slow_in, type);
            case 0x02070010: // the vendor's one-TextView list item
                return super.loadXmlResourceParser(android.R.layout.simple_list_item_1, type);
            default:
                return super.loadXmlResourceParser(id, type);
        }
    }
}
