package com.huawei.parentcontrol;

import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

/**
 * Host side: the device's user is unlocked once it has started, so the app's credential-encrypted storage is open as
 * on a phone. Registered for every test in robolectric.properties.
 */
@Implements(UserManager.class)
public class UnlockedUser extends ShadowUserManager {
    @Implementation
    protected boolean isUserUnlockingOrUnlocked(int userId) {
        return true;
    }
}
