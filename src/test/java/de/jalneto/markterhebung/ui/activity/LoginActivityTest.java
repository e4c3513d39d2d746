/*
 * Robolectric tests of LoginActivity, driven through its views. Before each test the server is
 * started fresh and the device is placed at 52.52, 13.40. A test seeds PrefsStore as needed,
 * starts the activity with start() and then works the form. logIn waits for a dialog newer than
 * the one seen before the click, reads its message and dismisses it with the positive button, so
 * consecutive calls each see their own dialog. Results are read from the views, from PrefsStore
 * and from the shadow application's queue of started activities.
 */
package de.jalneto.markterhebung.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import com.sun.net.httpserver.HttpServer;

import app.arcade.sync.PrefsStore;
import de.jalneto.markterhebung.R;
import surveyserver.SurveyServer;
import testsupport.Survey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A single store fetched in setUp. Tests write to it before start() to seed what the activity
     * reads when it is created.
     */
    private PrefsStore store;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Survey.freshServer();
        Survey.placeDevice(52.52, 13.40);
        store = PrefsStore.getInstance();
    }

    private LoginActivity start() {
        // Also assigns the field, so view and text read from the most recently started activity.
        // Calling start twice, as one test does, moves them to the new instance.
        return activity = Survey.started(LoginActivity.class);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The fallback is always chosen opposite to the expected value, so an assert can tell an unset
     * key from a stored value. For example, a stored false is checked with fallback true.
     */
    private Object stored(String key, Object fallback) {
        return store.get(key, fallback);
    }

    private void fill(String user, String password, boolean privacy) {
        ((EditText) view(R.id.usernameInput)).setText(user);
        ((EditText) view(R.id.passwordInput)).setText(password);
        ((CheckBox) view(R.id.privacyCheckBox)).setChecked(privacy);
        // The click runs the form's checks and, if they pass, sends the login request.
        view(R.id.loginButton).performClick();
    }

    /** Fills the form, presses log in and returns the message of the next dialog shown. */
    private String logIn(String user, String password, boolean privacy) {
        // The latest dialog before the click is kept so that the wait ends only when a different
        // dialog object appears. Because the check compares identity, a second dialog with the
        // same message still counts.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fill(user, password, privacy);
        Survey.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The positive button dismisses the dialog, which leaves the form ready for the next call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    private void assertLink(int id, String text) {
        TextView link = view(id);
        assertEquals(text, text(id));
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // The first URLSpan is clicked. It must start a VIEW intent whose data is exactly that
        // span's URL.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        spans[0].onClick(link);
        Intent browse = shadowOf(Survey.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(spans[0].getURL(), browse.getDataString());
    }

    @Test
    public void startShowsLinksAndRememberedCredentials() {
        // Seeded before start, because the activity fills the form from these keys when it is
        // created.
        store.put(store.getUserNameKey(), "demo");
        store.put(store.getStorePasswordKey(), true);
        store.put(store.getPasswordKey(), "demo1234");
        start();
        assertNotNull(((ImageView) view(R.id.backgroundImage)).getDrawable());
        assertLink(R.id.textViewTerms, "Ich akzeptiere die Datenschutzerklärung.");
        assertLink(R.id.TextViewPasswordForgot, "Passwort vergessen?");
        assertEquals("demo", text(R.id.usernameInput));
        assertEquals("demo1234", text(R.id.passwordInput));
        assertTrue(((CheckBox) view(R.id.rememberMeCheckBox)).isChecked());
        // With the device located, no dialog is shown on start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void goodInputLogsInAndOpensNavigation() {
        start();
        fill("demo", "demo1234", true);
        // Right after the click the loading overlay exists. It is removed once navigation starts,
        // which is checked further down.
        assertNotNull(view(R.id.loadingLayout));
        Survey.await(() -> shadowOf(Survey.app()).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(Survey.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(view(R.id.loadingLayout));
        // A successful login stores the terms flag, the login flag, both tokens, the credentials
        // and the user group returned by the server.
        assertTrue((Boolean) stored(store.getTermsKey(), false));
        assertTrue((Boolean) stored(store.getLoginKey(), false));
        assertFalse(((String) stored(store.getAccessTokenKey(), "")).isEmpty());
        assertFalse(((String) stored(store.getRefreshTokenKey(), "")).isEmpty());
        assertEquals("demo", stored(store.getUserNameKey(), ""));
        assertEquals("demo1234", stored(store.getPasswordKey(), ""));
        assertEquals("SH-Tracker - Außendienst", stored(store.getUserGroupKey(), ""));
    }

    @Test
    public void eachInputCheckShowsItsNotice() {
        start();
        String missing = activity.getString(R.string.login_alertBody_validate_user_input);
        assertEquals(missing, logIn("", "demo1234", true));
        assertEquals(missing, logIn("demo", "", true));
        // Terms is set to true first, so the test can show that submitting with the privacy box
        // unticked resets it to false.
        store.put(store.getTermsKey(), true);
        assertEquals(activity.getString(R.string.errorCheckbox), logIn("demo", "demo1234", false));
        assertFalse((Boolean) stored(store.getTermsKey(), true));
        // A failed input check never shows the loading overlay, or has already removed it.
        assertNull(view(R.id.loadingLayout));
    }

    @Test
    public void wrongPasswordAndUnreachableServerAreReported() {
        start();
        // A wrong password produces this message and ends the loading overlay.
        assertEquals("Bitte Eingaben überprüfen", logIn("demo", "falsch", true));
        assertNull(view(R.id.loadingLayout));
        // With the server stopped, the next login ends in a connection error, and no activity is
        // started.
        SurveyServer.stop();
        assertEquals("Es konnte keine Verbindung zum Server aufgebaut werden.", logIn("demo", "demo1234", true));
        assertNull(view(R.id.loadingLayout));
        assertNull(shadowOf(Survey.app()).getNextStartedActivity());
    }

    @Test
    public void anUnreadableTokenAnswerEndsTheLoadingScreen() throws Exception {
        start();
        HttpServer maintenance = Survey.maintenance();
        try {
            // The finally block stops this server even if the assertion fails, so the port is
            // freed for the tests that follow.
            assertTrue(logIn("demo", "demo1234", true).contains("Wartung"));
        } finally {
            maintenance.stop(0);
        }
        assertNull(view(R.id.loadingLayout));
        assertNull(shadowOf(Survey.app()).getNextStartedActivity());
    }

    @Test
    public void rememberMeStoresPasswordAndTypingUnticksIt() {
        store.put(store.getUserNameKey(), "demo");
        start();
        CheckBox remember = view(R.id.rememberMeCheckBox);
        EditText password = view(R.id.passwordInput);
        password.setText("geheim");
        // Ticking the box at once stores the flag and the password typed so far.
        remember.setChecked(true);
        assertTrue((Boolean) stored(store.getStorePasswordKey(), false));
        assertEquals("geheim", stored(store.getPasswordKey(), ""));
        // Any later edit unticks the box and clears the stored flag, so a changed password does
        // not stay remembered.
        password.append("1");
        assertFalse(remember.isChecked());
        assertFalse((Boolean) stored(store.getStorePasswordKey(), true));
        // The second start shows the username but no password, because the remember flag is now
        // false.
        start();
        assertEquals("demo", text(R.id.usernameInput));
        assertEquals("", text(R.id.passwordInput));
    }

    @Test
    public void gpsOffAsksAndYesOpensLocationSettings() {
        // gpsOff is called before start, so the activity finds location off during creation and
        // shows its prompt.
        Survey.gpsOff();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_permission_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs pending main-looper work before the queue of started activities is read.
        Survey.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Survey.app()).getNextStartedActivity().getAction());
    }

    /** A soft keyboard over a fullscreen window shrinks the visible frame, not the window. */
    @Test
    public void keyboardFitsContentToVisibleFrameAndBack() {
        start();
        View content = view(R.id.content);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The root view's height is the full window. Halving the display height makes the visible
        // frame half of it, as a soft keyboard would.
        int full = content.getRootView().getHeight();
        display.setHeight(full / 2);
        content.requestLayout();
        Survey.idle();
        // After layout, the content view is sized to the visible frame, which is half the window.
        assertEquals(full / 2, content.getHeight());
        display.setHeight(full);
        content.requestLayout();
        Survey.idle();
        // Once the frame is full again, the height goes back to MATCH_PARENT rather than a fixed
        // number that happens to equal full.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
        assertEquals(full, content.getHeight());
    }
}
