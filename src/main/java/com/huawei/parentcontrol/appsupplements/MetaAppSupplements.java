/*
 * Supplements for the "meta_app" type, adding only its own log tag.
 */
package com.huawei.parentcontrol.appsupplements;

class MetaAppSupplements extends AppSupplements {
    @Override
    protected String getTag() {
        return "MetaAppSupplements";
    }
}
