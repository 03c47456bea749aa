/*
 * Serializable request body carrying a problem source code and three locale values. All four are
 * set once by the constructor and are read only through Gson serialization.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import java.io.Serializable;

public class ProblemContextRequest implements Serializable {
    private static final long serialVersionUID = -4589818087876763047L;
    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode;

    @com.google.gson.annotations.SerializedName("languageCode")
    private String languageCode;

    @com.google.gson.annotations.SerializedName("emuiLanguageCode")
    private String emuiLanguageCode;

    @com.google.gson.annotations.SerializedName("problemSourceCode")
    private String problemSourceCode;

    /**
     * The argument order differs from the field order, with problemSourceCode first. All four are
     * Strings, so swapped arguments still compile.
     */
    public ProblemContextRequest(String problemSourceCode, String countryCode, String languageCode,
            String emuiLanguageCode) {
        this.problemSourceCode = problemSourceCode;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.emuiLanguageCode = emuiLanguageCode;
    }
}
