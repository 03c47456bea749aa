// Stand-in for the vendor's account SDK's AIDL login handler (not available from any registry).
package client.account.aidl;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface LoginHandler {
    void onSuccess(Account[] accounts, int index);

    void onError(ErrorStatus errorStatus);
}
