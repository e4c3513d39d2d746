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
     * These static fields are null or false until set. instance and imageLoader are set only in
     * onCreate.
     */
    private static boolean foreground;
    private static Handler handler;
    private static PrefsStore imageLoader;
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

        public final Handler getHandler() {
            return App.handler;
        }

        public final void setHandler(Handler handler) {
            App.handler = handler;
        }

        /**
         * This returns null if called before onCreate has run.
         */
        public final synchronized App getApp() {
            return App.instance;
        }

        public final PrefsStore getImageLoader() {
            return App.imageLoader;
        }

        public final boolean isForeground() {
            return App.foreground;
        }
    }

    /**
     * The queue is built on first use from the application context and reused after that.
     */
    private final RequestQueue getRequestQueue() {
        RequestQueue requestQueue = this.requestQueue;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            this.requestQueue = requestQueue;
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> request, String str) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(str, "tag");
        String str2 = TAG;
        // An empty tag falls back to the class simple name, so those requests share one tag that
        // cancelAll can target.
        request.setTag(TextUtils.isEmpty(str) ? str2 : str);
        RequestQueue requestQueue2 = getRequestQueue();
        if (requestQueue2 != null) {
            requestQueue2.add(request);
        }
    }

    public final void cancelAll(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "tag");
        if (getRequestQueue() != null) {
            RequestQueue requestQueue = getRequestQueue();
            Intrinsics.checkNotNull(requestQueue);
            requestQueue.cancelAll(obj);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before imageLoader is built, so getApp is non-null by the time getImageLoader is.
        instance = this;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        imageLoader = new PrefsStore(applicationContext);
    }
}
