/*
 * Checks that the connection tracker's bind refuses an intent whose component is in a package
 * flagged STOPPED, logs the reason and binds in every other case. A stopped package is first
 * installed in the shadow package manager. The shadow application's lists of bound and unbound
 * connections then show which calls reached the framework. One shared no-op ServiceConnection is
 * used for every call, so unbind can be checked by object identity.
 */
package app.connection;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    /**
     * The callbacks do nothing, because only the identity of this object is checked.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Test
    public void bindRefusesStoppedPackageElseBinds() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "org.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        // FLAG_STOPPED on the installed package's ApplicationInfo is the flag that makes bind
        // refuse.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        int flags = Context.BIND_AUTO_CREATE;

        // The component's class is in the stopped package. bind returns false, logs under the
        // "ConnectionTracker" tag and does not pass the call to the context, so no connection is
        // recorded.
        assertFalse(tracker.bind(app, "t", new Intent().setClassName(stopped.packageName, "org.example.stopped.Sync"), connection, flags));
        assertEquals("Attempted to bind to a service in a STOPPED package.", ShadowLog.getLogsForTag("ConnectionTracker").get(0).msg);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(tracker.bind(app, "t", new Intent().setClassName(app, "app.connection.Sync"), connection, flags));
        // This intent sets only a package and no component, and bind succeeds even though that
        // package is stopped. So the refusal applies to intents whose component names a stopped
        // package.
        assertTrue(tracker.bind(app, "t", new Intent("org.example.SYNC").setPackage(stopped.packageName), connection, flags));
        // Both accepted binds reached the context, each with the same connection object.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // unbind must pass the same connection on to the context.
        tracker.unbind(app, connection);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }
}
