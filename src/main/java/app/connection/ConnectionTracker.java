/*
 * A process-wide singleton that binds and unbinds Android services for a caller's
 * ServiceConnection. bind refuses an explicit intent whose target package is in the stopped state,
 * logging a warning. Otherwise it defers to Context.bindService. unbind passes straight through to
 * Context.unbindService. getInstance creates the single instance lazily with double-checked
 * locking.
 */
package app.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class ConnectionTracker {

   private static final Object           lock    = new Object();
   /**
    * volatile ensures that threads skipping the lock in getInstance see a fully constructed
    * instance.
    */
   private static volatile ConnectionTracker instance;
   private final          List<String>        emptyList = Collections.emptyList();
   private final          List<String>        bindings  = emptyList;
   private final          List<String>        boundList = bindings;
   private final          List<String>        activeList = boundList;


   private ConnectionTracker() {
      
   }
   
   /**
    * The unlocked check avoids locking once the instance exists. The second check inside the lock
    * stops two threads that both saw null from each creating an instance.
    */
   public static ConnectionTracker getInstance() {
      if (instance == null) {
         synchronized (lock) {
            if (instance == null) {
               instance = new ConnectionTracker();
            }
         }
      }
      return instance;
   }
   
   @SuppressLint("UntrackedBindService")
   public void unbind(final Context context, final ServiceConnection serviceConnection) {
      context.unbindService(serviceConnection);
   }

   /**
    * Intents without a component are bound as given; with one, binding is refused and false
    * returned when its package is stopped.
    */
   public final boolean bind(final Context context, final String tag, final Intent intent, final ServiceConnection serviceConnection, final int flags) {
      final ComponentName component = intent.getComponent();
      if (component  == null) {
         // An implicit intent names no package to check, so it is bound directly.
         return context.bindService(intent, serviceConnection, flags);
      } else {
         final boolean packageStopped = isPackageStopped(context, component.getPackageName());
         if (packageStopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
         } else {
            return context.bindService(intent, serviceConnection, flags);
         }
      }
   }

   /**
    * A package that isn't installed is not stopped.
    */
   private static boolean isPackageStopped(final Context context, final String packageName) {
      try {
         final ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
         // FLAG_STOPPED is set for an installed app that was force-stopped or has never been
         // launched.
         return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }
}
