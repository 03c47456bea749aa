// Stand-in for the vendor's account SDK's AIDL account record (not available from any registry).
package client.account.aidl;

import android.os.Bundle;

public class Account {
    private final Bundle bundle;

    public Account(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
