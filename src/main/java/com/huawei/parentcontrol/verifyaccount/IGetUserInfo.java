package com.huawei.parentcontrol.verifyaccount;

/**
 * Obtain user information.
 */
public interface IGetUserInfo {

    /**
     * Save user information.
     *
     * @param info User information.
     */
    void saveUserTokenInfo(UserTokenInfo info);

    /**
     * Save user information.
     *
     * @param info User information.
     */
    void saveOpenUserInfo(OpenUserInfo info);
}
