/*
 * Keeps a set of package names, filled from a pluggable source and changed one name at a time, and
 * answers whether a package is in it. A caller sets the source with setListSource, then reloadApps
 * replaces the set with that source's current list, and addApp and removeApp edit it between
 * reloads. Every public method locks the instance, so edits and lookups never overlap. Subclasses
 * supply only the log tag.
 */
package com.huawei.parentcontrol.appsupplements;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AppSupplements {
    public interface AppListSource {
        Collection<String> getApps();
    }

    private AppListSource listSource;
    private Set<String> apps = new HashSet<>();

    public synchronized void reloadApps() {
        // Clearing comes first, so with no source, or a null or empty list, the set ends empty.
        apps.clear();

        if (listSource == null) {
            return;
        }
        Collection<String> orgApps = listSource.getApps();

        if (orgApps != null && orgApps.size() > 0) {
            apps.addAll(orgApps);
        } else {
            ParentControlLogger.logError(getTag(), "setApps -> get empty apps");
        }
    }

    public synchronized boolean isShowApp(String packageName) {
        // A null or empty name is never a member, so this answers false.
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(getTag(), "isShowApp get invalid params");
            return false;
        }

        return apps.contains(packageName);
    }

    public synchronized void addApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(getTag(), "onAppAdded get invalid params");
            return;
        }
        apps.add(packageName);
    }

    public synchronized void removeApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(getTag(), "onAppRemoved get invalid params");
            return;
        }
        apps.remove(packageName);
    }

    public synchronized void setListSource(AppListSource listSource) {
        this.listSource = listSource;
    }

    protected abstract String getTag();
}
