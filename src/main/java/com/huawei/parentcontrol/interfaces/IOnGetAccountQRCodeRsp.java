/*
 * Callback given a QR code URL string that returns an int result.
 */
package com.huawei.parentcontrol.interfaces;

public interface IOnGetAccountQRCodeRsp {
    int onGetQRCode(String qrCodeUrl);
}
