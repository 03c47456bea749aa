/*
 * A plain response holding a single message count, with no Parcelable support.
 */
package com.huawei.sns.sdk.modelmsg;

import com.huawei.sns.sdk.modelbase.BaseResp;

public class UserMsgCountResp extends BaseResp
{
    public int msgCount;

    @Override
    public int getType()
    {
        return 10;
    }
}
