/*
 * Collects the parts of one HTTP request for HttpClient to read through its package-private
 * getters: protocol, method, host, port, path, fragment, headers and query parameters. The
 * defaults are http and GET with every other part empty, so an unset port, query or fragment is
 * left out of the URL. The setters can URL-encode their input using UTF-8 form encoding, in which
 * a space becomes a plus sign. Query parameters are kept in a map keyed by name and are joined
 * into a name=value&... string each time getQueries is called.
 */
package com.huawei.parentcontrol.data.appkindinfo.http;

import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 构建Http请求的报头.
 *
 */
public class HttpReq {
    private static final String TAG = HttpReq.class.getSimpleName();

    /**
     * Keyed by name, so HashMap iteration order, not insertion order, decides the order in which
     * headers and parameters come out.
     */
    private Map<String, NameValuePair> mHeaders = new HashMap<String, NameValuePair>();

    private Map<String, NameValuePair> mQueries = new HashMap<String, NameValuePair>();

    private String mProtocol = "http";

    private String mMethod = "GET";

    private String mHost = "";

    private String mPort = "";

    private String mFile = "";

    private String mRef = "";

    String getMethod() {
        return mMethod;
    }

    String getProtocol() {
        return mProtocol;
    }

    String getHost() {
        return mHost;
    }

    String getPort() {
        return mPort;
    }

    String getFile() {
        return mFile;
    }

    String getRef() {
        return mRef;
    }

    String getQueries() {
        return prepareQueries();
    }

    List<NameValuePair> getHeaderList() {
        return getNameValuePairList(mHeaders);
    }

    /**
     * 设置主机名.
     *
     * @param h ：主机名
     *@param needURLEncode 是否需要URL编码
     */
    public void setHost(String h, boolean needURLEncode) {
        if (!needURLEncode) {
            this.mHost = h;
        } else {
            try {
                // Encodes the whole host string, so a colon in it would be escaped too. If UTF-8
                // were unsupported, the raw host is kept.
                this.mHost = URLEncoder.encode(h, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.mHost = h;
            }
        }
    }

    /**
     * 设置端口号.
     *
     * @param p ：端口号
     */
    public void setPort(int p) {
        // Stored as text so getURL can detect an unset port with an empty-string check. Setting
        // any int, even 0, makes the port appear in the URL.
        this.mPort = String.valueOf(p);
    }

    /**
     * 设置文件名.
     *
     * setFile
     *
     * @param fullName 文件名
     * @param needURLEncode 是否需要URL编码
     */
    public void setFile(String fullName, boolean needURLEncode) {
        if (!needURLEncode) {
            this.mFile = fullName;
        } else {
            this.mFile = URLEncodeFile(fullName);
        }

    }

    protected String prepareQueries() {
        // Each pair is appended with a trailing ampersand and the last one is removed afterwards.
        // For example, parameters a=1 and b=2 give a=1&b=2 in map order, and no parameters give an
        // empty string.
        StringBuilder buf = new StringBuilder();
        boolean hasParam = false;
        if (getNameValuePairList(mQueries) == null) {
            Logger.e(TAG, "got null when getNameValuePairList");
            return "";
        }
        for (NameValuePair pair : getNameValuePairList(mQueries)) {
            hasParam = true;
            buf.append(pair.getName());
            buf.append("=");
            buf.append(pair.getValue());
            buf.append("&");
        }

        if (hasParam) { // 如果有参数，才把最后一个多余的“&”符去掉
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    private String URLEncodeFile(String orgFileFullName) {
        if (StringUtils.isEmptyString(orgFileFullName)) {
            return "/";
        }
        StringBuffer buf = new StringBuffer();
        // split drops trailing empty segments, so a trailing slash is lost. An input made only of
        // slashes yields no segments and becomes /.
        String[] pathes = orgFileFullName.split("/");
        if (pathes.length < 1) {
            buf.append("/");
            return buf.toString();
        }
        try {
            for (String path : pathes) {
                // Skips only the empty segment before a leading slash, while nothing has been
                // written yet. For example, /dir/a b.txt becomes /dir/a+b.txt and dir/x becomes
                // /dir/x, so the result starts with a slash either way.
                if (path.isEmpty() && buf.length() == 0) {
                    continue;
                }
                buf.append("/");
                buf.append(URLEncoder.encode(path, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "UnsupportedEncodingException :" + e);
            return null;
        }
        return buf.toString();
    }

    private List<NameValuePair> getNameValuePairList(Map<String, NameValuePair> mapPair) {
        if (null == mapPair) {
            return null;
        }
        Set<Map.Entry<String, NameValuePair>> set = mapPair.entrySet();
        // Builds a fresh list on every call and skips null values, so callers iterate a copy
        // rather than the map itself.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, NameValuePair> item : set) {
            NameValuePair value = item.getValue();
            if (null == value) {
                continue;
            }
            list.add(value);
        }
        return list;
    }

    private void addNameValuePair(Map<String, NameValuePair> mapPair, String name, String value) {
        // The first value added for a name wins; a later call with the same name is ignored rather
        // than replacing it.
        if (mapPair.containsKey(name)) {
            return;
        }
        NameValuePair pair = new NameValuePair(name, value);
        mapPair.put(name, pair);
    }

    /**
     * 增加参数.
     *
     * @param name 参数名
     * @param value 参数值
     * @param needURLEncode 是否需要URL编码
     */
    public void addParam(String name, String value, boolean needURLEncode) {
        if (needURLEncode) {
            try {
                // Name and value are encoded separately, so an = or & inside either cannot break
                // the name=value&... layout.
                String urlName = URLEncoder.encode(name, "UTF-8");
                String urlValue = URLEncoder.encode(value, "UTF-8");
                addNameValuePair(mQueries, urlName, urlValue);
            } catch (UnsupportedEncodingException e) {
                // On failure the parameter is dropped entirely rather than added unencoded.
                Logger.e(TAG, "addParam error name is " + name + " value is " + value + " :" + e);
                return;
            }
        } else {
            addNameValuePair(mQueries, name, value);
        }
    }

    /**
     * 参数构造类.
     *
     */
    public static class NameValuePair {
        /**
         * 名称.
         */
        String mName;

        /**
         * 取值.
         */
        String mValue;

        NameValuePair(String name, String value) {
            this.mName = name;
            this.mValue = value;
        }

        /**
         * 获取名称.
         *
         * @return String
         */
        public String getName() {
            return mName;
        }

        /**
         * 获取取值.
         *
         * @return String
         */
        public String getValue() {
            return mValue;
        }
    }
}
