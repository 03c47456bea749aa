/*
 * Agreement signing and unsigning for a user label is recorded locally, then uploaded when
 * possible. signIfAbsent and unsignIfAbsent skip the work when matching rows already exist.
 * Otherwise signNow or unsignNow set the preference flags, build one record for the label and run
 * signAndSync or unsignAndSync on BackgroundTasks. Those reconcile the new record with stored
 * rows, stop when the user id is empty or the network is down, and otherwise pass a list to
 * signRemote or unsignRemote. Those methods send a SignRequest on a further background task, and
 * its result is saved back to the records.
 */
package com.huawei.parentcontrol.agreement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.support.BackgroundTasks;
import com.huawei.parentcontrol.support.LocaleUtils;
import com.huawei.parentcontrol.response.BaseResponse;
import com.huawei.parentcontrol.sign.model.SignRecord;
import com.huawei.parentcontrol.sign.request.SignRequest;
import com.huawei.parentcontrol.signinfo.SignInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.NetworkState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreementService {
    private AgreementRepo agreementRepo = new AgreementRepo();

    /**
     * Builds the single agreement entry used by signNow and unsignNow; the sign code is the
     * current locale tag including script.
     */
    private SignInfo createSignInfo(int userId, boolean agree) {
        SignInfo signInfo = new SignInfo();
        signInfo.setSigned(agree);
        signInfo.setUserId(userId);
        signInfo.setSignCode(LocaleUtils.getLocaleTagWithScript());
        return signInfo;
    }

    /**
     * Produces {"signInfo":[...]} with one object per record, each record first converted to a
     * SignInfo; returns null for a null or empty list.
     */
    private String buildSignRequest(List<SignRecord> signRecords) {
        if (isNullOrEmpty(signRecords)) {
            ParentControlLogger.logInfo("AgreeServiceImpl", "signRecords is null.");
            return null;
        }
        JSONArray signInfoArray = new JSONArray();
        List<SignInfo> signInfos = new ArrayList<>();
        for (int i = 0, size = signRecords.size(); i < size; i++) {
            SignRecord record = signRecords.get(i);
            SignInfo info = new SignInfo();
            info.fromSignRecord(record);
            signInfos.add(info);
        }

        for (int i = 0, infoSize = signInfos.size(); i < infoSize; i++) {
            SignInfo info = signInfos.get(i);
            JSONObject infoObj = new JSONObject();
            // Field values come from the SignInfo getters as paired here; a JSONException is only
            // logged, and the possibly partial object is still appended.
            try {
                infoObj.put("agrType", info.getUserId());
                infoObj.put("country", info.getChildName());
                infoObj.put("language", info.getSignCode());
                infoObj.put("isAgree", info.isSigned());
                infoObj.put("branchId", info.getStatus());
            } catch (JSONException e) {
                ParentControlLogger.logInfo("AgreeServiceImpl",
                        "buildSignRequest create json error");
            }
            signInfoArray.put(infoObj);
        }
        JSONObject signObj = new JSONObject();
        try {
            signObj.put("signInfo", signInfoArray);
        } catch (JSONException e) {
            ParentControlLogger.logInfo("AgreeServiceImpl", "buildSignRequest create json error");
        }
        return signObj.toString();
    }

    private boolean isNullOrEmpty(List<?> collections) {
        boolean result = (collections == null || collections.isEmpty());
        ParentControlLogger.logDebug("AgreeServiceImpl", "collectionIsEmpty");
        return result;
    }

    private void trySignRemote(String accessToken, List<SignRecord> signRecords, Context context) {
        // signRemote checks for emptiness again, so an empty list is a no-op through either entry
        // point.
        if (isNullOrEmpty(signRecords)) {
            ParentControlLogger.logDebug("AgreeServiceImpl", "in the doRemoteSign return");
            return;
        }
        signRemote(accessToken, signRecords, context);
    }

    private void signRemote(String accessToken, List<SignRecord> signRecords, Context context) {
        if (signRecords == null || signRecords.isEmpty()) {
            return;
        }
        Bundle bundleData = new Bundle();
        bundleData.putString("extra_request", buildSignRequest(signRecords));
        // The token is URL-encoded before it goes into the request bundle.
        bundleData.putString("extra_access_token", AgreementService.urlEncode(accessToken));
        // The network call runs off the caller's thread, and the same list instance is later
        // marked with the upload result.
        BackgroundTasks.execute(() -> signWithToken(context, bundleData, signRecords));
    }

    private void tryUnsignRemote(String accessToken, List<SignRecord> signRecords, Context context) {
        if (isNullOrEmpty(signRecords)) {
            ParentControlLogger.logDebug("AgreeServiceImpl",
                    "doRemoteUnSign the signRecords is Empty return");
            return;
        }
        unsignRemote(accessToken, signRecords, context);
    }

    private void unsignRemote(String accessToken, List<SignRecord> signRecords, Context context) {
        Bundle bundleData = new Bundle();
        bundleData.putString("extra_request", buildSignRequest(signRecords));
        // Here the token is stored as given, without urlEncode.
        bundleData.putString("extra_access_token", accessToken);
        BackgroundTasks.execute(() -> unsignWithToken(context, bundleData, signRecords));
    }

    /**
     * Java requires every platform to support UTF-8, so the catch branch is not expected to run;
     * if it did, it would return a text message rather than throw.
     */
    public static String urlEncode(String content) {
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "Issue while encoding" + e.getClass();
        }
    }

    private AgreementService() {
    }

    public static synchronized AgreementService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static AgreementService INSTANCE = new AgreementService();
    }

    private void signWithToken(Context context, Bundle bundleData, List<SignRecord> signRecords) {
        SignRequest request = new SignRequest(context, bundleData);
        BaseResponse response = request.execute();
        // A null or unsuccessful response marks every record as not uploaded; either way the
        // records are saved, so the stored upload result reflects the last attempt.
        if (response == null || !response.isSuccess()) {
            for (int index = 0, count = signRecords.size(); index < count; index++) {
                signRecords.get(index).setUploadResult(false);
            }
            agreementRepo.saveRecords(context, signRecords);
            return;
        }
        ParentControlLogger.logDebug("AgreeServiceImpl", "sign success");
        for (int index = 0, count = signRecords.size(); index < count; index++) {
            signRecords.get(index).setUploadResult(true);
        }
        agreementRepo.saveRecords(context, signRecords);
    }

    private void unsignWithToken(final Context context, Bundle bundleData,
            List<SignRecord> signRecords) {
        SignRequest request = new SignRequest(context, bundleData);
        BaseResponse response = request.execute();
        // A null or failed unsign response leaves the stored records unchanged; only success marks
        // them uploaded and saves them.
        if (response == null) {
            ParentControlLogger.logWarn("AgreeServiceImpl",
                    "doRemoteUnSignAfterGetAT --> response is null");
            return;
        }
        if (response.isSuccess()) {
            ParentControlLogger.logDebug("AgreeServiceImpl", "unsign success");
            for (int index = 0, count = signRecords.size(); index < count; index++) {
                signRecords.get(index).setUploadResult(true);
            }
            agreementRepo.saveRecords(context, signRecords);
        }
    }

    /**
     * Runs on a background thread. If the label already has stored unsigned rows, those rows are
     * signed locally with mode 1, and the new list is not passed to signLocally.
     */
    private void signAndSync(Context context, String uid, List<SignRecord> signRecords,
            String accessToken) {
        // check for existing unsigned records
        List<SignRecord> signRecordsFromDb = getUnsignRecords(context, uid);
        // save to app
        if (signRecordsFromDb != null && signRecordsFromDb.size() > 0) {
            agreementRepo.signLocally(context, signRecordsFromDb, 1);
        } else {
            agreementRepo.signLocally(context, signRecords, 0);
        }
        // signRecords has at least one element, because signNow returns on an empty list; its user
        // id is the label and is never null, since buildRecords returns an empty list for a null
        // id.
        String userId = signRecords.get(0).getUserId();
        // check if already signed
        signRecordsFromDb = agreementRepo.findSignedRecords(context, userId);
        // An empty label still gets the local flag and the local write, but nothing is uploaded;
        // e.g. label "" stops here.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (!NetworkState.getInstance().isNetworkConnected()) {
            return;
        }
        // if no sign record yet
        if (isNullOrEmpty(signRecordsFromDb)) {
            ParentControlLogger.logDebug("AgreeServiceImpl", "signRecordsFromDb is empty");
            trySignRemote(accessToken, signRecords, context);
        } else {
            // When signed rows exist for the user, those stored rows are uploaded instead of the
            // freshly built list.
            trySignRemote(accessToken, signRecordsFromDb, context);
        }
    }

    private void unsignAndSync(Context context, String uid, List<SignRecord> signRecords,
            String accessToken) {
        // check for existing signed records
        List<SignRecord> signRecordsFromDb = agreementRepo.findSignedRecords(context, uid);
        // save to app
        if (signRecordsFromDb != null && signRecordsFromDb.size() > 0) {
            // Only rows already stored as signed are flipped to not agreed and saved; the new
            // unsign record itself is not written locally.
            agreementRepo.unsignLocally(context, signRecordsFromDb);
        }
        // signRecords is non-empty, because unsignNow returns on an empty list.
        if (TextUtils.isEmpty(signRecords.get(0).getUserId())) {
            return;
        }
        if (!NetworkState.getInstance().isNetworkConnected()) {
            return;
        }
        // Uploads the stored rows when any were found, otherwise the freshly built unsign record.
        if (isNullOrEmpty(signRecordsFromDb)) {
            ParentControlLogger.logDebug("AgreeServiceImpl", "signRecordsFromDb is empty");
            tryUnsignRemote(accessToken, signRecords, context);
        } else {
            tryUnsignRemote(accessToken, signRecordsFromDb, context);
        }
    }

    /**
     * sign
     *
     * @param accessToken     at
     * @param context         context
     * @param signedUserLabel 'signed user label'
     */
    public void signIfAbsent(String accessToken, Context context, String signedUserLabel) {
        // A null label is looked up as the empty string; any existing signed row means signing is
        // skipped entirely, including the local flag.
        List<SignRecord> toCheckRecords = getSignRecords(context, signedUserLabel);
        if (toCheckRecords != null && toCheckRecords.size() > 0) {
            ParentControlLogger.logInfo("AgreeServiceImpl", "signRecords is not null.");
            return;
        }
        signNow(accessToken, context, signedUserLabel);
    }

    /**
     * unsign
     *
     * @param accessToken     at
     * @param context         context
     * @param signedUserLabel label
     */
    public void unsignIfAbsent(String accessToken, Context context, String signedUserLabel) {
        // The guard is on unsigned rows: if the label already has any, no flag is cleared and
        // nothing is uploaded.
        List<SignRecord> toCheckRecords = getUnsignRecords(context, signedUserLabel);
        if (toCheckRecords != null && toCheckRecords.size() > 0) {
            ParentControlLogger.logInfo("AgreeServiceImpl", "signRecords is not null.");
            return;
        }
        unsignNow(accessToken, context, signedUserLabel);
    }

    /**
     * Returns a new, possibly empty list, never null; each record copies its SignInfo, takes the
     * given user id and gets the current time in milliseconds.
     */
    public List<SignRecord> buildRecords(List<SignInfo> signInfos, String userId) {
        List<SignRecord> toSignList = new ArrayList<>();
        if (isNullOrEmpty(signInfos) || userId == null) {
            return toSignList;
        }
        // build records
        for (int index = 0, count = signInfos.size(); index < count; ++index) {
            SignInfo info = signInfos.get(index);
            SignRecord record = new SignRecord();
            record.fromSignInfo(info);
            record.setUserId(userId);
            record.setSignTime(System.currentTimeMillis());
            toSignList.add(record);
        }
        return toSignList;
    }

    /**
     * getSignRecord
     *
     * @param context context
     * @param uid     userId
     * @return get sign records
     */
    public List<SignRecord> getSignRecords(Context context, String uid) {
        // A null id is queried as the empty string; getUnsignRecords maps it the same way.
        return agreementRepo.findSignedRecords(context, uid == null ? "" : uid);
    }

    /**
     * getUnsignRecords
     *
     * @param context  context
     * @param labelUid userId
     * @return get unsign records
     */
    public List<SignRecord> getUnsignRecords(Context context, String labelUid) {
        return agreementRepo.findUnsignedRecords(context, labelUid == null ? "" : labelUid);
    }

    /**
     * Direct sign
     *
     * @param accessToken at
     * @param context     context
     * @param labelUid    uid
     */
    public void signNow(final String accessToken, final Context context, final String labelUid) {
        // The flag is set synchronously before any check, so it stays true even when a null label
        // makes buildRecords return an empty list.
        AgreementRepo.setLocalSigned(context, true);
        // create sign info
        SignInfo info = createSignInfo(10044, true);
        List<SignInfo> signInfos = new ArrayList<>();
        signInfos.add(info);
        // build records
        List<SignRecord> toSignList = AgreementService.getInstance().buildRecords(signInfos,
                labelUid);
        // The list is empty only when labelUid is null, because one SignInfo is always added
        // above.
        if (isNullOrEmpty(toSignList)) {
            return;
        }
        // The lambda captures the parameters and the built list; the local write and the upload
        // then happen on BackgroundTasks.
        BackgroundTasks.execute(() -> signAndSync(context, labelUid, toSignList, accessToken));
    }

    /**
     * unsign this app and remote records
     *
     * @param accessToken at
     * @param context     context
     * @param signedKey   labelUid
     */
    public void unsignNow(String accessToken, Context context, String signedKey) {
        // Both preference flags are cleared on the calling thread before the background work
        // starts.
        AgreementRepo.setLocalSigned(context, false);
        AgreementRepo.setUserApproved(context, false);
        SignInfo info = createSignInfo(10044, false);
        List<SignInfo> signInfos = new ArrayList<>();
        signInfos.add(info);
        // build records
        List<SignRecord> unsignList = AgreementService.getInstance().buildRecords(signInfos,
                signedKey);
        if (isNullOrEmpty(unsignList)) {
            return;
        }
        // unsign operation
        for (int i = 0, size = unsignList.size(); i < size; ++i) {
            unsignList.get(i).setAgree(false);
        }
        BackgroundTasks.execute(() -> unsignAndSync(context, signedKey, unsignList, accessToken));
    }
}
