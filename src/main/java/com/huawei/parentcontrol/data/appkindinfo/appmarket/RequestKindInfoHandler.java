/*
 * Splits a package list into batches of up to CMD_NUM (30) names, sends one AppKindInfoHttpReq per
 * batch and merges the replies into one result. Each batch's KindInfoCallback either adds its
 * entries through handleRespResult or reports the failure. Both paths lock the handler and share
 * mReported, so the user callback fires at most once. It gets the merged list after every batch
 * has succeeded, or the first error code.
 */
package com.huawei.parentcontrol.data.appkindinfo.appmarket;

import com.huawei.parentcontrol.data.appkindinfo.AppKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppStoreKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.http.HttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestKindInfoHandler {
    private List<AppKindInfo> mList;
    private List<AppStoreKindInfo> mRespList;
    private IResultCallBack mUserCallback;
    /**
     * Number of batches that have replied successfully; compared against the expected batch count.
     */
    private int mDoneCount;
    private boolean mReported;

    RequestKindInfoHandler(final List<AppKindInfo> unKnownList, final IResultCallBack callBack) {
        mList = unKnownList;
        mUserCallback = callBack;
        mRespList = new ArrayList<AppStoreKindInfo>();
    }

    boolean start() {
        final Iterator<AppKindInfo> iter = mList.iterator();

        List<AppKindInfo> sectionList = null;
        // Each new batch takes one pass that only creates the list, and a full batch is sent on
        // the pass after it reaches 30. For example, 65 names give batches of 30, 30 and 5. An
        // empty list sends nothing and never calls back.
        while (iter.hasNext()) {
            if (sectionList == null) {
                sectionList = new ArrayList<AppKindInfo>();
                continue;
            }

            if (sectionList.size() >= CMD_NUM) {
                doRequest(sectionList);
                sectionList = null;
                continue;
            }

            sectionList.add(iter.next());
        }

        if (sectionList != null) {
            doRequest(sectionList);
        }

        return true;
    }

    private static final int CMD_NUM = 30;

    private void doRequest(final List<AppKindInfo> reqList) {
        final AppKindInfoHttpReq req = new AppKindInfoHttpReq();
        final AppKindInfoHttpResp resp = new AppKindInfoHttpResp(new KindInfoCallback());

        for (final AppKindInfo kindInfo : reqList) {
            req.addPkgName(kindInfo.getPackageName());
        }

        final HttpClient client = new HttpClient(req, resp);
        // A client that cannot start is reported as -1 through the same response path as a failed
        // request.
        if (!client.startUp()) {
            resp.onError(-1);
        }
    }

    private synchronized void handleRespResult(final List<AppStoreKindInfo> result) {
        // Success is reported once every batch has replied, whatever the number of entries merged.
        mRespList.addAll(result);
        mDoneCount++;

        // The expected batch count is the ceiling of size / 30, e.g. (65 + 29) / 30 = 3.
        if (mDoneCount == (mList.size() + CMD_NUM - 1) / CMD_NUM && !mReported) {
            mReported = true;
            if (mUserCallback != null) {
                mUserCallback.onResult(mRespList, 0);
            }
        }
    }

    private class KindInfoCallback implements IResultCallBack {
        @Override
        public void onResult(final List<AppStoreKindInfo> result, final int rCode) {
            // Only the first failed batch reports its error, so the user callback is called once.
            if (rCode == 0) {
                handleRespResult(result);
            } else {
                synchronized (RequestKindInfoHandler.this) {
                    if (mUserCallback != null && !mReported) {
                        mUserCallback.onResult(null, rCode);
                    }
                    mReported = true;
                }
            }
        }
    }
}
