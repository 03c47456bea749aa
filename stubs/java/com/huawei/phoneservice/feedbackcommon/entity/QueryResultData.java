// Stand-in for the feedback SDK's QueryResultData entity (not available from any registry).
package com.huawei.phoneservice.feedbackcommon.entity;

import java.io.Serializable;

public class QueryResultData implements Serializable {
    private static final long serialVersionUID = 1L;
}
