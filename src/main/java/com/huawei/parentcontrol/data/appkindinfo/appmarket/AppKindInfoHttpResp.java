/*
 * Parses the app market's JSON reply to one kind lookup and passes the outcome to a single
 * IResultCallBack. The HTTP layer calls either onError or onResp. onResp streams the body through
 * parseResp, which sets mRtnCode and, through parseData and parseKindInfo, appends one
 * AppStoreKindInfo per array element to mList. The callback gets the list with code 0 only when
 * the body parsed and its rtnCode was 0. In every other case it gets null with the transport code,
 * -2 for a parse failure, or the server's rtnCode.
 */
package com.huawei.parentcontrol.data.appkindinfo.appmarket;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.huawei.parentcontrol.data.appkindinfo.AppStoreKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.http.HttpResp;
import com.huawei.parentcontrol.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AppKindInfoHttpResp extends HttpResp {
    private IResultCallBack mCallback;
    /**
     * Stays -1 when the reply has no rtnCode field, and onResp then reports -1.
     */
    private int mRtnCode;
    private List<AppStoreKindInfo> mList;

    AppKindInfoHttpResp(IResultCallBack callback) {
        mRtnCode = -1;
        mList = new ArrayList<AppStoreKindInfo>();
        mCallback = callback;
    }

    @Override
    public void onError(final int rCode) {
        Logger.e(TAG, "onError begin:" + rCode);
        if (mCallback != null) {
            mCallback.onResult(null, rCode);
        }
    }

    @Override
    public void onResp(final InputStream in) {
        // Without a callback the body is never read.
        if (mCallback == null) {
            return;
        }

        if (!parseResp(in)) {
            // -2 marks a body that could not be read as JSON, which keeps it apart from the codes
            // the server returns.
            mCallback.onResult(null, -2);
            Logger.d(TAG, "parse response data error");
            return;
        }

        if (mRtnCode == 0) {
            // SUCCESS
            mCallback.onResult(mList, 0);
        } else {
            mCallback.onResult(null, mRtnCode);
        }
    }

    private static final String TAG = "AppKindInfoHttpResp";

    @TargetApi(11)
    private boolean parseResp(final InputStream in) {
        final String key_data = "data";
        final String key_rtn_code = "rtnCode";

        try {
            final JsonReader reader = new JsonReader(
                    new InputStreamReader(in, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (name == null) {
                    Logger.e(TAG, "reader got null when nextName");
                    continue;
                }

                // Field names match without regard to case, so "Data" or "RTNCODE" are accepted;
                // every other top-level field is skipped whole.
                if (name.equalsIgnoreCase(key_data)) {
                    parseData(reader);
                    continue;
                }

                if (name.equalsIgnoreCase(key_rtn_code)) {
                    mRtnCode = reader.nextInt();
                    Logger.d(TAG, "rtnCode " + mRtnCode);
                    continue;
                }
                reader.skipValue();
            }
            reader.endObject();

            return true;
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "parseResp : " + e);
        } catch (IOException e) {
            Logger.e(TAG, "parseResp: " + e);
        }

        return false;
    }

    @TargetApi(11)
    private boolean parseData(final JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                AppStoreKindInfo ki = parseKindInfo(reader);
                // A null here means this element raised an IOException, so it is left out of the
                // list.
                if (ki != null) {
                    mList.add(ki);
                }
            }
            reader.endArray();

            return true;
        } catch (IOException e) {
            Logger.e(TAG, "parseData: " + e);
        }

        return false;
    }

    @TargetApi(11)
    private AppStoreKindInfo parseKindInfo(final JsonReader reader) {
        final AppStoreKindInfo ki = new AppStoreKindInfo();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                final String kName = reader.nextName();
                if (kName == null) {
                    Logger.e(TAG, "parseKindInfo -> reader got null when nextName");
                    continue;
                }

                // Only string and number values are read; objects, arrays, booleans and null are
                // skipped so nextString does not throw on them.
                final JsonToken token = reader.peek();
                if (token != JsonToken.STRING && token != JsonToken.NUMBER) {
                    reader.skipValue();
                    continue;
                }
                // nextString also returns a number token as its text, so kindId 23 and "23" both
                // give "23".
                final String value = reader.nextString();
                Logger.d(TAG, "parseKindInfo -> " + kName + ": " + value);
                switch (kName) {
                    case "pkgName":
                        ki.setPkgName(value);
                        break;
                    case "kindName":
                        ki.setKindName(value);
                        break;
                    case "kindId":
                        ki.setKindId(value);
                        break;
                    case "tags":
                        ki.setTags(value);
                        break;
                    default:
                        // value already consumed by nextString()
                        break;
                }
            }
            reader.endObject();

            return ki;
        } catch (IOException e) {
            Logger.e(TAG, "parseKindInfo -> error "+ e);
        }

        return null;
    }

}
