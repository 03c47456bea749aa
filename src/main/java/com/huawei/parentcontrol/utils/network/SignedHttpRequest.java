package com.huawei.parentcontrol.utils.network;

import com.huawei.parentcontrol.data.appkindinfo.appmarket.AppKindInfoHttpReq;

/**
 * The signed app-market request, asking about the added packages.
 */
public class SignedHttpRequest extends AppKindInfoHttpReq {
}
