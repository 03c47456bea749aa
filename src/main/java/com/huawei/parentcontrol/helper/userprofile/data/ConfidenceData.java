package com.huawei.parentcontrol.helper.userprofile.data;

/**
 * Queries drop labels whose confidence is below their getMinConfidence threshold.
 */
public interface ConfidenceData {

    /**
     * Get the confidence of the value
     *
     * @return the confidence of the value
     */
    double getConfidence();
}
