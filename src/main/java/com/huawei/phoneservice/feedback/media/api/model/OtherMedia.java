/*
 * Media kind for other file types; reset only delegates to the base hook.
 */
package com.huawei.phoneservice.feedback.media.api.model;

public class OtherMedia extends Media {
    @Override
    public void reset() {
        super.reset();
    }
}
