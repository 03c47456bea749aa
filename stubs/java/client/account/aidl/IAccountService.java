// Stand-in for the vendor's account SDK's AIDL account service (not available from any registry).
package client.account.aidl;

import android.os.Bundle;
import android.os.RemoteException;

public interface IAccountService {
    void login(String serviceType, Bundle options, IAccountCallback callback) throws RemoteException;
}
