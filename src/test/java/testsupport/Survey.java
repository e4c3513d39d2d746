package testsupport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.arcade.ArcadeRepository;
import app.arcade.sync.PrefsStore;
import de.jalneto.markterhebung.R;
import surveyserver.SurveyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a fresh web-service stand-in, a logged-in store, a device location, waiting. */
public final class Survey {
    private Survey() {
    }

    /** Restarts the stand-in so each test starts from the data file; clears the app's lists. */
    public static void freshServer() throws Exception {
        SurveyServer.stop();
        SurveyServer.start();
        // ArcadeRepository is a singleton that outlives each test, so without these clears one
        // test's checks and calendar rows would carry into the next.
        ArcadeRepository.INSTANCE.getIxvemex().clear();
        ArcadeRepository.INSTANCE.getEntries().clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in at the stand-in and stores the tokens and group as LoginActivity does. */
    public static void login(String user, String password, String group) throws Exception {
        // The form is not URL-encoded, so user and password must hold no '&', '=' or spaces. A
        // refused login's error body lacks access_token, and getString then throws JSONException.
        JSONObject tokens = new JSONObject(post("/oauth/token", "grant_type=password&username=" + user + "&password=" + password));
        PrefsStore store = PrefsStore.getInstance();
        store.put(store.getAccessTokenKey(), tokens.getString("access_token"));
        store.put(store.getRefreshTokenKey(), tokens.getString("refresh_token"));
        store.put(store.getUserGroupKey(), group);
    }

    public static void loginDemo() throws Exception {
        login("demo", "demo1234", "SH-Tracker - Außendienst");
    }

    /** A fresh stand-in, the demo user logged in and the device in Berlin's centre, near two arcades. */
    public static void loggedInInBerlin() throws Exception {
        freshServer();
        loginDemo();
        placeDevice(52.52, 13.40);
    }

    public static String post(String path, String form) throws Exception {
        // The path is appended to the service_url string as is, so it must begin with '/'.
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.service_url) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    public static String get(String pathAndQuery) throws Exception {
        return read((HttpURLConnection) new URL(app().getString(R.string.service_url) + pathAndQuery).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Answers of 400 and above are read from the error stream, so a refused request returns
        // its body instead of throwing from getInputStream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole stream one token; an empty body returns "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Stops the stand-in and answers every request at its port with a maintenance page; stop() the result. */
    public static HttpServer maintenance() throws Exception {
        SurveyServer.stop();
        // Binds the port named in service_url, so the app's requests reach this server and get
        // status 200 with a page that is not JSON.
        HttpServer maintenance = HttpServer.create(new InetSocketAddress(URI.create(app().getString(R.string.service_url)).getPort()), 0);
        maintenance.createContext("/", ex -> {
            byte[] page = "<html>Wartung</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        maintenance.start();
        return maintenance;
    }

    /** Grants location, camera and storage, turns GPS on and puts the device at the given place. */
    public static Location placeDevice(double latitude, double longitude) {
        // Granted at the application level, so the app's permission checks pass.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to registered listeners and keeps it as the provider's
        // last known location.
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    /** No provider has a last known fix. */
    public static void noFix() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Providers stay enabled; only their last known fix is set to null.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
    }

    public static void gpsOff() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** Runs the main looper, and Dexter's permission screen when one was started, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline: a condition not met within 15 seconds fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Fails with "timed out waiting" after the deadline. The 20 ms sleep between passes
            // gives the server and the app's network threads time to answer.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper and any Dexter permission screens the app started. */
    public static void idle() {
        // Each pass first drains the main looper, then takes every Dexter intent queued at the
        // front of the started activities, builds it and drains again, since a Dexter screen can
        // post more work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null
                && DexterActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            shadowOf(app()).getNextStartedActivity();
            Robolectric.buildActivity(DexterActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits a little for answers in flight that should change nothing. */
    public static void settle() {
        // No condition here: it always spends the full 700 ms.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs main-looper tasks one by one until the condition holds, so no later answer overtakes it. */
    public static void runUntil(BooleanSupplier condition) {
        // Unlike await, it neither sleeps nor builds Dexter screens. After 1000 tasks without the
        // condition it fails with "condition not reached".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("condition not reached", i < 1000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest alert's message, or "" when none was shown. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A shown alert without a message gives "null" through String.valueOf.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A field of a stand-in or screen that has no getter for it. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the owner's own class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static <T extends Activity> T started(Class<T> type) {
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type).setup().get();
    }
}
