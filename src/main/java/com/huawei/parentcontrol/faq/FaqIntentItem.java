/*
 * A FaqItem that also carries an Intent for FaqIntentHolder to start. The no-argument constructor
 * sets type, title and content to zero, and toString puts the intent before the base description.
 */
package com.huawei.parentcontrol.faq;

import android.content.Intent;

public class FaqIntentItem extends FaqItem {

    private Intent intent;

    protected FaqIntentItem() {
        super(0, 0, 0);
    }

    public Intent getIntent() {
        return this.intent;
    }

    @Override
    public String toString() {
        return "IntentFaqItem{"
                + "mIntent=" + intent
                + "} "
                + super.toString();
    }
}
