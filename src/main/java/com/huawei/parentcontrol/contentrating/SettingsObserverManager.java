/*
 * Creates and registers the settings observers and later unregisters them. The control-mode
 * observer is always registered. The eight content-rating observers and the blacklist observer are
 * registered only when ContentRatingUtils reports that the rating platform is supported. Each
 * registerObservers call builds new instances, and unregisterObservers acts on whichever instances
 * the fields currently hold.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;

import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.LogUtils;

public class SettingsObserverManager {
    private final Context context;
    private ContentSwitchObserver contentSwitchObserver;
    private InstallObserver installObserver;
    private MusicObserver musicObserver;
    private ReaderObserver readerObserver;
    private AppMarketObserver appMarketObserver;
    private VideoObserver videoObserver;
    private IntelligentObserver intelligentObserver;
    private MetaServiceObserver metaServiceObserver;
    private BlackUrlsObserver blackUrlsObserver;
    private ControlModeObserver controlModeObserver;

    public SettingsObserverManager(Context context) {
        this.context = context;
    }

    public void registerObservers() {
        // This is registered before the platform check so that control-mode tracking works on
        // every platform.
        controlModeObserver = new ControlModeObserver(context);
        controlModeObserver.setRegistered(true);
        // On unsupported platforms the other fields keep their previous values, which are null if
        // never registered; unregisterObservers guards against that with its null checks.
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            LogUtils.logDebug("SettingsObserverManager", "register less than 10");
            return;
        }
        contentSwitchObserver = new ContentSwitchObserver(context);
        contentSwitchObserver.setRegistered(true);

        installObserver = new InstallObserver(context);
        installObserver.setRegistered(true);
        musicObserver = new MusicObserver(context);
        musicObserver.setRegistered(true);
        readerObserver = new ReaderObserver(context);
        readerObserver.setRegistered(true);
        appMarketObserver = new AppMarketObserver(context);
        appMarketObserver.setRegistered(true);
        videoObserver = new VideoObserver(context);
        videoObserver.setRegistered(true);
        intelligentObserver = new IntelligentObserver(context);
        intelligentObserver.setRegistered(true);
        metaServiceObserver = new MetaServiceObserver(context);
        metaServiceObserver.setRegistered(true);
        // This one watches a provider table URI rather than a secure setting, so it uses
        // register() instead of setRegistered.
        blackUrlsObserver = new BlackUrlsObserver(context);
        blackUrlsObserver.register();
    }

    public void unregisterObservers() {
        // The field is null when registerObservers has never run.
        if (controlModeObserver != null) {
            controlModeObserver.setRegistered(false);
        }
        // This repeats the registration's platform check instead of remembering it, so on an
        // unsupported platform only the control-mode observer is removed.
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            LogUtils.logDebug("SettingsObserverManager", "unRegister less than 10");
            return;
        }
        if (contentSwitchObserver != null) {
            contentSwitchObserver.setRegistered(false);
        }
        if (installObserver != null) {
            installObserver.setRegistered(false);
        }
        if (musicObserver != null) {
            musicObserver.setRegistered(false);
        }
        if (readerObserver != null) {
            readerObserver.setRegistered(false);
        }
        if (appMarketObserver != null) {
            appMarketObserver.setRegistered(false);
        }
        if (videoObserver != null) {
            videoObserver.setRegistered(false);
        }
        if (intelligentObserver != null) {
            intelligentObserver.setRegistered(false);
        }
        if (metaServiceObserver != null) {
            metaServiceObserver.setRegistered(false);
        }
        if (blackUrlsObserver != null) {
            blackUrlsObserver.unregister();
        }
    }
}
