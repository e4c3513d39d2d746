/*
 * Holds process-wide state in static fields reached through Companion: a foreground flag, a
 * Handler, the PrefsStore and the running App itself. onCreate fills instance and prefsStore, so
 * getApp and getPrefsStore return null until the platform has run it. Network work goes through
 * one Volley RequestQueue per App, built on first use. Each request gets a tag so cancelAll can
 * drop them as a group.
 */
package de.jalneto.markterhebung;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.arcade.sync.PrefsStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    public static final Companion companion = new Companion(null);
    /**
     * These static fields are null or false until set. instance and prefsStore are set only in
     * onCreate.
     */
    private static boolean foreground;
    private static Handler handler;
    private static PrefsStore prefsStore;
    private static App instance;
    private RequestQueue requestQueue;
    private static final String TAG = App.class.getSimpleName();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void markForeground() {
            foreground = true;
        }

        public final void markBackground() {
            foreground = false;
        }

        /**
         * Null until some caller passes a Handler to setHandler; nothing in this class creates
         * one.
         */
        public final Handler getHandler() {
            return App.handler;
        }

        public final void setHandler(Handler handler) {
            App.handler = handler;
        }

        /**
         * Only this getter is synchronized, on the Companion object; the other accessors read the
         * static fields directly.
         */
        public final synchronized App getApp() {
            return App.instance;
        }

        public final PrefsStore getPrefsStore() {
            return App.prefsStore;
        }

        public final boolean isForeground() {
            return App.foreground;
        }
    }

    /**
     * Builds the queue from the application context on the first call and returns that same queue
     * afterwards.
     */
    private final RequestQueue getRequestQueue() {
        RequestQueue requestQueue = this.requestQueue;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            this.requestQueue = requestQueue;
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> request, String tag) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(tag, "tag");
        // An empty tag is replaced by the class's simple name, so such requests can still be
        // cancelled by passing that name to cancelAll.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        RequestQueue requestQueue2 = getRequestQueue();
        if (requestQueue2 != null) {
            requestQueue2.add(request);
        }
    }

    public final void cancelAll(Object tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        // getRequestQueue builds a queue when none exists, so calling this before any request has
        // been added creates an empty queue and cancels nothing.
        if (getRequestQueue() != null) {
            RequestQueue requestQueue = getRequestQueue();
            Intrinsics.checkNotNull(requestQueue);
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before prefsStore is built, so getApp is non-null by the time getPrefsStore is.
        instance = this;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        prefsStore = new PrefsStore(applicationContext);
    }
}
