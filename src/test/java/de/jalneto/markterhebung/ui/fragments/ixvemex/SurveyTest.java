/*
 * Robolectric tests walk the survey screens for one arcade: slot counts, concession, outside
 * photo, money changers, terminals, and the check screen that submits the counts to the local
 * survey server. setUp logs in, starts NavigationActivity and waits for both arcades. open() then
 * navigates the nested host straight to a destination with position 0, so every screen edits the
 * first arcade in ArcadeRepository. The static helpers take a supplier that looks up the current
 * screen on each call, so every read and tap reaches the screen shown at that moment rather than
 * one that has since been replaced.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.gson.JsonObject;
import com.shawnlin.numberpicker.NumberPicker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;
import app.arcade.sync.PrefsStore;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import surveyserver.SurveyServer;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private NavigationActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        Survey.loggedInInBerlin();
        activity = Survey.started(NavigationActivity.class);
        // Navigation waits until both arcades are loaded, so position 0 refers to a fetched
        // arcade.
        Survey.await(() -> ArcadeRepository.INSTANCE.getIxvemex().size() == 2);
        nav = Navigation.findNavController(activity, R.id.fragmentHolderIxvemex);
    }

    /** The screen a tab's host shows. */
    public static Supplier<Fragment> shown(FragmentActivity activity, int host) {
        // The lookup runs on each get(), so one supplier stays valid across navigations; it throws
        // NullPointerException if the host is missing.
        return () -> activity.getSupportFragmentManager().findFragmentById(host).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static <T extends View> T view(Supplier<Fragment> shown, int id) {
        // requireView throws IllegalStateException if the current screen has no view yet.
        return shown.get().requireView().findViewById(id);
    }

    public static void tap(Supplier<Fragment> shown, int id, int times) {
        // All clicks go to the same view before a single idle, so the taps are counted before any
        // navigation they start takes effect.
        for (int i = 0; i < times; i++) view(shown, id).performClick();
        Survey.idle();
    }

    public static String text(Supplier<Fragment> shown, int id) {
        return ((TextView) view(shown, id)).getText().toString();
    }

    /** Slots 1..5, the concession, a photo, changers 1..5 and terminals 1..3 up to the check screen. */
    public static void walkSurvey(Activity activity, Supplier<Fragment> shown, int concession) {
        // Slot button i is tapped i+1 times, giving counts 1 to 5; the changers later get 6 to 10
        // and the terminals 11 to 13.
        for (int i = 0; i < 5; i++) tap(shown, new int[]{R.id.slotPlus1, R.id.slotPlus2, R.id.slotPlus3, R.id.slotPlus4, R.id.slotPlus5}[i], i + 1);
        tap(shown, R.id.buttonSlotNext, 1);
        ((NumberPicker) view(shown, R.id.concessionPicker)).setValue(concession);
        tap(shown, R.id.buttonConfirm, 1);
        tap(shown, R.id.buttonTakePhoto, 1);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // After the photo tap the activity waits for a camera start-for-result; it is answered
        // with RESULT_OK and a 4x3 bitmap in the "data" extra, and the app's queued camera intent
        // is then taken off the queue.
        Survey.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        shadowOf(Survey.app()).getNextStartedActivity();
        assertNotNull(((ImageView) view(shown, R.id.outsideImage)).getDrawable());
        tap(shown, R.id.buttonOutsideNext, 1);
        for (int i = 0; i < 5; i++) tap(shown, new int[]{R.id.changerPlus1, R.id.changerPlus2, R.id.changerPlus3, R.id.changerPlus4, R.id.changerPlus5}[i], i + 6);
        // This button leads from the changers to the terminal screen.
        tap(shown, R.id.buttonNewTerminal, 1);
        for (int i = 0; i < 3; i++) tap(shown, new int[]{R.id.terminalPlus1, R.id.terminalPlus2, R.id.terminalPlus3}[i], i + 11);
        tap(shown, R.id.buttonTerminalNext, 1);
    }

    /** The counts a survey stored at the service, in walkSurvey's order; "-" for one not sent. */
    public static String storedCounts(JsonObject arcade) {
        JsonObject c = arcade.getAsJsonObject("counts");
        StringBuilder s = new StringBuilder();
        for (String k : new String[]{"machineNovoline", "machineGauselmann", "machineBally", "machinePsmtec", "machineNovoWall",
                "machineSonstige", "moneychangerHirscher", "moneychangerGewete", "moneychangerCrown", "moneychangerNovoCash",
                "moneychangerSonstige", "activationterminalLoewen", "activationterminalAdp", "activationterminalSonstige"}) {
            // There are fourteen keys but walkSurvey sets thirteen counts, so one key is never
            // sent and shows "-"; trim removes the last trailing space.
            s.append(c.has(k) ? c.get(k).getAsString() : "-").append(' ');
        }
        return s.toString().trim();
    }

    private Supplier<Fragment> open(int destination) {
        Bundle args = new Bundle();
        // Position 0 makes each opened screen work on the first arcade.
        args.putInt("position", 0);
        nav.navigate(destination, args);
        // Idling lets the navigation finish before callers use the returned supplier.
        Survey.idle();
        return shown(activity, R.id.fragmentHolderIxvemex);
    }

    /** The first arcade; read after open(), since the list's own fetch may replace it until the list stops. */
    private static Arcade alex() {
        return ArcadeRepository.INSTANCE.getIxvemex().get(0);
    }

    private boolean backAtList() {
        // The list screen's destination id is actionIxvemex.
        return nav.getCurrentDestination().getId() == R.id.actionIxvemex;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void anArcadeSurveyedFromTheListEndsStoredAtTheService() throws Exception {
        Supplier<Fragment> shown = open(R.id.arcadeFragment);
        Arcade surveyed = alex();
        // The survey starts from the arcade screen's slots button and then follows walkSurvey with
        // concession 4.
        tap(shown, R.id.arcadeSlotsButton, 1);
        walkSurvey(activity, shown, 4);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.concessionText, R.id.headlineText, R.id.slotNovolineText, R.id.slotPsmtecText, R.id.slotOtherText,
                R.id.changer1Text, R.id.changer5Text, R.id.terminalLoewenText, R.id.terminalOtherText}) s.append(text(shown, id)).append(' ');
        // The check screen shows concession 4, the "Geräte" headline, slots 1, 4 and 5, changers 6
        // and 10, and terminals 11 and 13.
        assertEquals("4 Geräte 1 4 5 6 10 11 13 ", s.toString());
        View video = view(shown, R.id.moneyVideo);
        tap(shown, R.id.submitButton, 1);
        Survey.await(this::backAtList);
        // The video is read before the submit and becomes visible for an arcade that was not yet
        // checked.
        assertEquals(View.VISIBLE, video.getVisibility());
        JsonObject stored = SurveyServer.arcades().getAsJsonObject("1001");
        // The fifth slot count is stored under the sixth key, so the fifth key is "-"; the stored
        // image equals the arcade's image, and the arcade is marked checked.
        assertEquals("1 2 3 4 - 5 6 7 8 9 10 11 12 13", storedCounts(stored));
        assertEquals("4", stored.get("concession").getAsString());
        assertEquals(surveyed.getImage(), stored.get("image").getAsString());
        assertTrue(surveyed.isAlreadyChecked());
    }

    @Test
    public void countersHaveNoUpperLimitAndNeverGoBelowZero() {
        // Each row gives a screen destination, then its minus button, plus button and count label.
        int[][] screens = {{R.id.slotFragment, R.id.slotMinus5, R.id.slotPlus5, R.id.slotCount5},
                {R.id.actionChanger, R.id.changerMinus3, R.id.changerPlus3, R.id.changerCount3},
                {R.id.registerTerminalFragment, R.id.terminalMinus2, R.id.terminalPlus2, R.id.terminalCount2}};
        for (int[] screen : screens) {
            Supplier<Fragment> shown = open(screen[0]);
            // Minus at zero leaves "0"; twenty-five plus taps followed by one minus give 24, so
            // there is no cap below 25.
            tap(shown, screen[1], 1);
            assertEquals("0", text(shown, screen[3]));
            tap(shown, screen[2], 25);
            tap(shown, screen[1], 1);
            assertEquals("24", text(shown, screen[3]));
        }
        // The counters write into the arcade itself: the fifth slot to slotOther, changer 3 to
        // changer3 and terminal 2 to terminalAdp.
        assertEquals("24 24 24", alex().getSlotOther() + " " + alex().getChanger3() + " " + alex().getTerminalAdp());
    }

    @Test
    public void aChangedConcessionIsTakenOnlyOnceConfirmed() {
        Supplier<Fragment> shown = open(R.id.concessionFragment);
        tap(shown, R.id.buttonConfirm, 1);
        // Confirming the unchanged stored concession 4 moves on without a question.
        assertEquals(R.id.outsideFragment, nav.getCurrentDestination().getId()); // the stored 4, untouched
        nav.popBackStack();
        Survey.idle();
        ((NumberPicker) view(shown, R.id.concessionPicker)).setValue(9);
        tap(shown, R.id.buttonConfirm, 1);
        assertEquals(string(R.string.alert_concession_number), Survey.alert());
        // A changed value asks first; the negative answer stays on the screen and keeps 4, while
        // the positive answer stores 9 and moves on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Survey.idle();
        assertEquals(R.id.concessionFragment, nav.getCurrentDestination().getId());
        assertEquals(4, alex().getConcession());
        tap(shown, R.id.buttonConfirm, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Survey.idle();
        assertEquals(R.id.outsideFragment, nav.getCurrentDestination().getId());
        assertEquals(9, alex().getConcession());

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        nav.popBackStack();
        Survey.idle();
        ((NumberPicker) view(shown, R.id.concessionPicker)).setValue(9);
        tap(shown, R.id.buttonConfirm, 1);
        assertEquals(R.id.outsideFragment, nav.getCurrentDestination().getId());
        // Once 9 is stored, confirming 9 again opens no new dialog, so the latest dialog is still
        // the earlier one.
        assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void submitNeedsALocationWithin5kmUnlessTheGroupChecksAnywhere() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Clearing every provider's last known location makes the check screen open with no
        // location.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        Supplier<Fragment> shown = open(R.id.checkInputFragment);
        // 0.05 degrees of latitude is about 5.6 km north of 52.5219, 13.4132, more than the 5 km
        // allowed.
        Survey.placeDevice(52.5219 + 0.05, 13.4132); // the device has its fix only after the screen opened
        tap(shown, R.id.submitButton, 1);
        // The first submit finds no location and asks to try again; the second finds the placed
        // one, refuses it as too far, and stores no counts.
        assertEquals(string(R.string.alert_try_again), Survey.alert());
        tap(shown, R.id.submitButton, 1);
        assertEquals(string(R.string.alert_next_to_arcade), Survey.alert());
        assertTrue(SurveyServer.arcades().getAsJsonObject("1001").get("counts") == null);

        PrefsStore store = PrefsStore.getInstance();
        // With this user group stored, the distance rule does not apply, so the same submit goes
        // through and the counts reach the server.
        store.put(store.getUserGroupKey(), "SH Tracker - GVL");
        tap(shown, R.id.submitButton, 1);
        Survey.await(this::backAtList);
        assertNotNull(SurveyServer.arcades().getAsJsonObject("1001").get("counts"));
    }

    @Test
    public void eachAnswerToTheSubmitHasItsOwnEnd() throws Exception {
        Supplier<Fragment> shown = open(R.id.checkInputFragment);
        // A submit for an arcade already checked returns to the list without showing the video.
        alex().setAlreadyChecked(true);
        View video = view(shown, R.id.moneyVideo);
        tap(shown, R.id.submitButton, 1);
        Survey.await(this::backAtList);
        assertEquals(View.GONE, video.getVisibility());

        open(R.id.checkInputFragment);
        // Concession 9 makes the server reject the data, which ends in the submit-failed alert.
        alex().setConcession(9);
        tap(shown, R.id.submitButton, 1);
        Survey.await(() -> Survey.alert().equals(string(R.string.alert_submit_data_failed)));

        // The maintenance server makes the response itself fail; it is stopped in finally so that
        // a failed wait does not leave it running for later tests.
        HttpServer maintenance = Survey.maintenance();
        try {
            tap(shown, R.id.submitButton, 1);
            Survey.await(() -> Survey.alert().equals(string(R.string.alert_response_failed)));
        } finally {
            maintenance.stop(0);
        }
    }
}
