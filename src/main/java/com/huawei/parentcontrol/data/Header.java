/*
 * Plain holder for four request header values: trace id, scene, app version and EMUI version. It
 * also has constants for the header key names and the scene names.
 */
package com.huawei.parentcontrol.data;

/**
 * Header information information definition.
 *
 */
public class Header {
    /**
     * appVersion.
     */
    public static final String HEADER_APP_VERSION = "appVersion";
    /**
     * emuiVersion.
     */
    public static final String HEADER_EMUI_VERSION = "emuiVersion";
    /**
     * scene.
     */
    public static final String HEADER_SCENE = "scene";
    /**
     * traceId.
     */
    public static final String HEADER_TRACE_ID = "traceId";
    /**
     * bind scene.
     */
    public static final String SCENE_NAME_BIND = "bind";

    /**
     * Common push.
     */
    public static final String SCENE_NAME_COMMON_PUSH = "commonPush";

    /**
     * Location scene.
     */
    public static final String SCENE_NAME_LOCATION = "location";

    /**
     * Qr code scene.
     */
    public static final String SCENE_NAME_QR_CODE = "qrCode";

    /**
     * regist scene.
     */
    public static final String SCENE_NAME_REGIST = "regist";

    /**
     * remoteControl.
     */
    public static final String SCENE_NAME_REMOTE_CONTROL = "remoteControl";

    /**
     * All four fields start null, and nothing here checks mScene against the SCENE_NAME constants.
     */
    private String mAppVersion;
    private String mEmuiVersion;
    private String mScene;
    private String mTraceId;

    /**
     * Leaves every field null until the setters are called.
     */
    public Header() {
    }

    /**
     * Sets only trace id and scene; app version and EMUI version stay null until their setters
     * run.
     */
    public Header(String traceId, String scene) {
        this.mTraceId = traceId;
        this.mScene = scene;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    public String getScene() {
        return mScene;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setEmuiVersion(String emuiVersion) {
        mEmuiVersion = emuiVersion;
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public void setTraceId(String traceId) {
        mTraceId = traceId;
    }
}
