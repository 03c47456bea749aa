/*
 * Builds the signed query for one app-market kind lookup over a batch of package names. Callers
 * add names with addPkgName. When the base HttpReq asks for its query string through
 * prepareQueries, prepareParams joins the names, takes the current time and builds the canonical
 * parameter string with sortParams. It then signs that string with signature and adds the method,
 * package, spid, timestamp and signature parameters. The timestamp is read once per prepareParams
 * call, so the signed string and the sent ts parameter always carry the same value.
 */
package com.huawei.parentcontrol.data.appkindinfo.appmarket;

import android.util.Base64;

import com.huawei.parentcontrol.data.appkindinfo.http.HttpReq;
import com.huawei.parentcontrol.data.appkindinfo.util.SecurityCodeUtil;
import com.huawei.parentcontrol.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppKindInfoHttpReq extends HttpReq {
    /**
     * Package names in the order they were added; duplicates are kept and joined twice.
     */
    private List<String> mPkgNames;

    public AppKindInfoHttpReq() {
        super();
        mPkgNames = new ArrayList<String>();
        // init runs after mPkgNames exists, and it sets the host, port, path and a first method
        // parameter before any package is added.
        init();
    }

    private void init() {
        setHost("appstore.example", false);
        setPort(8080);
        setFile("/hwmarket/api/externalApi", false);

        addParam("method", "scene.external.getKind", false);
    }

    public void addPkgName(final String pkgName) {
        this.mPkgNames.add(pkgName);
    }

    @Override
    protected String prepareQueries() {
        // Parameters are added here rather than in the constructor, so the timestamp and signature
        // cover every package name added before the query is built.
        prepareParams();
        return super.prepareQueries();
    }

    private boolean prepareParams() {
        final String pkgnames = organizePkgNames();
        final long ts = System.currentTimeMillis();
        final String params = sortParams(pkgnames, String.valueOf(ts));

        try {
            final String nskValue = signature(params);

            addParam("method", KIND_INFO_API, true);
            addParam("pkgNames", pkgnames, true);
            addParam("spid", "YOUR_SPID", true);
            addParam("ts", String.valueOf(ts), true);
            // The Base64 signature can contain '+', '/' and '=', so it is URL-encoded before it is
            // sent.
            addParam("nspKey", URLEncoder.encode(nskValue, "UTF-8"), true);

            return true;
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "prepareQueryParams :" + e);
        } catch (SignatureException e) {
            Logger.e(TAG, "prepareQueryParams :" + e);
        }

        return false;
    }

    private static final String DATA_KEY = "m8o9<$k9j8$=;kh$hm11$==jo;m<0j;hjo0>";
    private static final String PART_1 = "2acf97d1f05gb0c1m42baaad88c44cf2d59c";
    private static final String PART_2 = "b0c1f42bavad88b44cf2d59c2acf97d1f05s";
    private static final String KIND_INFO_API = "scene.external.getKind";
    private static final String TAG = "AppKindInfoHttpReq";

    private String signature(final String data) throws SignatureException {
        String result = null;
        try {
            // URLEncoder writes a space as '+' and leaves '*' as is; these replacements turn them
            // into %20 and %2A before hashing, e.g. "a+b*" becomes "a%20b%2A".
            final String replacedData = data.replaceAll("\\+","%20").replaceAll("\\*","%2A");

            // The HMAC key text comes from SecurityCodeUtil combining the three constants above.
            final String key = SecurityCodeUtil.multiStagesEncrypt(DATA_KEY, PART_1, PART_2);
            final SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");

            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            final byte[] rawHmac = mac.doFinal(replacedData.getBytes("UTF-8"));

            // An HMAC-SHA1 digest is 20 bytes, which gives 28 Base64 characters; Base64.DEFAULT
            // ends its output with a newline.
            result = Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "signature :" + e);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "signature :" + e);
        } catch (InvalidKeyException e) {
            Logger.e(TAG, "signature :" + e);
        }

        // Strips that trailing newline so only the 28 signature characters remain; a null result
        // from a caught exception is returned unchanged.
        if (result != null && result.charAt(result.length()-1) == '\n') {
            return result.substring(0, result.length()-1);
        }
        return result;
    }

    private static final String SPID     = "spid";
    private static final String TS       = "ts";
    private static final String METHOD   = "method";
    private static final String PKGNAMES = "pkgNames";

    private static final String APPID_VALUE = "YOUR_SPID";

    /**
     * Keys are written in alphabetical order (method, pkgNames, spid, ts) with each value
     * URL-encoded; e.g. pkgNames "a,b" and ts "123" give
     * "method=scene.external.getKind&pkgNames=a%2Cb&spid=YOUR_SPID&ts=123".
     */
    private String sortParams(final String pkgNames, final String ts) {
        final StringBuilder buf = new StringBuilder();
        try {
            buf.append(METHOD);
            buf.append("=");
            buf.append(URLEncoder.encode(KIND_INFO_API, "UTF-8"));
            buf.append("&");

            buf.append(PKGNAMES);
            buf.append("=");
            buf.append(URLEncoder.encode(pkgNames, "UTF-8"));
            buf.append("&");

            buf.append(SPID);
            buf.append("=");
            buf.append(URLEncoder.encode(APPID_VALUE, "UTF-8"));
            buf.append("&");

            buf.append(TS);
            buf.append("=");
            buf.append(URLEncoder.encode(ts, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage());
        }

        return buf.toString();
    }

    /**
     * Joins the names with commas and then deletes the last comma, e.g. [a, b] gives "a,b"; an
     * empty list gives "".
     */
    private String organizePkgNames() {
        final StringBuilder buf = new StringBuilder();
        boolean hasPkg = false;

        for (final String pkgName : mPkgNames) {
            hasPkg = true;
            buf.append(pkgName);
            buf.append(",");
        }

        if (hasPkg) {
            buf.deleteCharAt(buf.length()-1);
            return buf.toString();
        } else {
            return "";
        }
    }

}
