package com.huawei.parentcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hwid.HwIdProvider;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDbHelper;
import com.huawei.systemserver.parentcontrol.ControlServiceInHwSys;
import com.huawei.systemserver.parentcontrol.ParentControlSysProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Makes the hosts that a device gives the app reachable under Robolectric, as the device would:
 * the system server's ControlServiceInHwSys (bound by component) and its provider
 * com.huawei.parentcontrol.sys, the account app (a system app) with its provider, and a device past setup.
 * One JVM hosts the app's processes: it bears the name of the one the manifest runs the app's providers in and
 * creates them at its start, as the device does.
 * MyApplication swaps in its own Instrumentation (only to swallow DeadSystemException); the host puts
 * back the one it drives and finishes the app with.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // A new Application per test, with new files: the database helpers the app keeps in static fields must not
        // keep reading the last test's databases.
        Class<?> databases = ReflectionHelpers.loadClass(TestHost.class.getClassLoader(),
                "com.huawei.parentcontrol.provider.DeDatabaseGetterManager");
        for (String helper : new String[] {"defaultDbHelper", "currentDbHelper", "modeDbHelper"}) {
            ReflectionHelpers.setStaticField(databases, helper, null);
        }
        ReflectionHelpers.setStaticField(ParentDbHelper.class, "sParentDbHelper", null);
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation",
                InstrumentationRegistry.getInstrumentation());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        ComponentName server = new ComponentName("com.huawei.systemserver",
                "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
        shadowOf(app).setComponentNameAndServiceForBindService(server,
                Robolectric.setupService(ControlServiceInHwSys.class).onBind(new Intent().setComponent(server)));
        Robolectric.setupContentProvider(ParentControlSysProvider.class, "com.huawei.parentcontrol.sys");
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.versionCode = 20302000;
        hwid.applicationInfo = new ApplicationInfo();
        hwid.applicationInfo.packageName = hwid.packageName;
        hwid.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.huawei.hwid.api.provider";
        provider.name = HwIdProvider.class.getName();
        provider.packageName = hwid.packageName;
        provider.applicationInfo = hwid.applicationInfo;
        hwid.providers = new ProviderInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(hwid);
        Robolectric.setupContentProvider(HwIdProvider.class, "com.huawei.hwid.api.provider");
        ShadowApplication.setProcessName(
                app.getPackageManager().resolveContentProvider("com.huawei.parentcontrol", 0).processName);
        for (ProviderInfo own : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + own.authority));
        }
    }

    /** Runs the services the app started, as the system would, until none is left. */
    @SuppressWarnings("unchecked")
    public static void drain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Service service = Robolectric.buildService((Class<? extends Service>) cls, intent).create().get();
                ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to 15 s for done, running started services between polls when run is set. */
    public static void await(BooleanSupplier done, boolean run) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            if (run) {
                drain();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The device's GPS reports a fix at the given place, 12 m accurate, now. */
    public static void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Points the names at the loopback address through a hosts file; its name service reads it once, at first use. */
    public static void mapToLoopback(String... names) {
        try {
            File hosts = File.createTempFile("hosts", ".txt");
            hosts.deleteOnExit();
            System.setProperty("jdk.net.hosts.file", hosts.getPath());
            StringBuilder lines = new StringBuilder();
            for (String name : names) {
                lines.append(InetAddress.getLoopbackAddress().getHostAddress()).append(' ').append(name).append('\n');
            }
            Files.write(hosts.toPath(), lines.toString().getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
