/*
 * Robolectric tests drive the arcade detail screen through NavigationActivity against the local
 * survey server. setUp resets the server and the login, then clears the static last location and
 * arcade list in IxvemexFragment's companion, because those outlive an activity and would carry
 * one test's data into the next. Each test places the device, starts the activity, opens a list
 * row with open(), and then either reads the shown fields or taps the close button through
 * confirmClose(). Results are checked both in the views and in the server's arcade records, so a
 * close is shown to have reached the service.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.arcade.Arcade;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import surveyserver.SurveyServer;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArcadeFragmentTest {
    /**
     * Each test assigns this before calling open(), current() or text(), which all read it.
     */
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        Survey.freshServer();
        Survey.loginDemo();
        // The companion values are static, so an earlier test's location or list would otherwise
        // still be present when this activity starts.
        IxvemexFragment.Companion.setLastLocation(null);
        IxvemexFragment.Companion.setIxvemex(new ArrayList<>());
        // a device installs the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void showsTheArcadeWithItsImage() {
        // From 52.52, 13.40 the list puts record 1001 first and 1002 second, so row 2 is the
        // farther arcade; the expected 5.0 km is its distance from this point, shown with one
        // decimal.
        Survey.placeDevice(52.52, 13.40);
        activity = Survey.started(NavigationActivity.class);
        open(2);
        // Customer number, name and concession are read from the server record so they follow its
        // data; the address and distance are literals the screen must format.
        JsonObject kudamm = SurveyServer.arcades().getAsJsonObject("1002");
        assertEquals("Casino Kudamm", Survey.text(activity.getSupportActionBar().getCustomView(), R.id.textViewActionbar));
        assertEquals(kudamm.get("kunnr").getAsString(), text(R.id.arcadeCustomerNumber));
        assertEquals(kudamm.get("name").getAsString(), text(R.id.arcadeName));
        assertEquals("Kurfürstendamm 26", text(R.id.arcadeAddress));
        assertEquals("10719 Berlin", text(R.id.arcadeZipCity));
        assertEquals("5.0 km", text(R.id.arcadeDistance));
        assertEquals(kudamm.get("concession").getAsString(), text(R.id.arcadeConcession));
        ImageView image = activity.findViewById(R.id.arcadeImage);
        // Picasso's dispatcher batches results after 200 ms of the (paused) clock
        Survey.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
    }

    /** Within 5 km: a server error shows its message; then the close is sent, confirmed and recorded; a second try is refused. */
    @Test
    public void closesWithinFiveKm() throws Exception {
        Survey.placeDevice(52.52, 13.40);
        activity = Survey.started(NavigationActivity.class);
        // The screen's private arcade field is read by reflection so the test can change what the
        // close request sends; row 1 is the nearest arcade.
        Arcade alex = (Arcade) Survey.field(open(1), "arcade");
        int concession = alex.getConcession();
        // With key "0" and concession 0 the server rejects the request, and the screen shows the
        // exception's class name as the alert text.
        alex.setKey("0");
        alex.setConcession(0);
        Dialog progress = confirmClose();
        Survey.await(() -> !progress.isShowing());
        assertEquals("com.android.volley.ClientError", Survey.alert());

        // Restoring the real key and concession makes the second request succeed against record
        // 1001.
        alex.setKey("1001");
        alex.setConcession(concession);
        Dialog progress2 = confirmClose();
        assertTrue(progress2 instanceof ProgressDialog && progress2.isShowing());
        Survey.await(() -> !progress2.isShowing());
        assertEquals(activity.getString(R.string.alert_arcade_close_text), Survey.alert());
        // A successful close turns the button grey_light, and the server record's closed flag
        // becomes "1".
        assertEquals(activity.getColor(R.color.grey_light), ((ColorDrawable) activity.findViewById(R.id.arcadeClosedButton).getBackground()).getColor());
        assertEquals("1", SurveyServer.arcades().getAsJsonObject("1001").get("closed").getAsString());

        // After a close the button shows the refusal message at once, with no confirm question
        // first.
        activity.findViewById(R.id.arcadeClosedButton).performClick();
        assertEquals("Die Spielhalle wurde bereits als geschlossen gemeldet.", Survey.alert());
    }

    /** More than 5 km away, no location yet, and no location with GPS off: no close is sent. */
    @Test
    public void refusesFarAwayOrWithoutLocation() throws Exception {
        // This point is more than 5 km from both arcades, and Kudamm is now the nearest, so row 1
        // shows it.
        Survey.placeDevice(52.45, 13.30);
        activity = Survey.started(NavigationActivity.class);
        Fragment arcadeFragment = open(1);
        assertEquals("Casino Kudamm", text(R.id.arcadeTitle));
        confirmClose();
        assertEquals(activity.getString(R.string.alert_next_to_arcade), Survey.alert());

        // With no location available, the screen is left and opened again so that it requests a
        // new location and gets none.
        Survey.noFix();
        ((ArcadeFragment) arcadeFragment).getNavController().popBackStack();
        open(1);
        confirmClose();
        assertEquals(activity.getString(R.string.alert_try_again), Survey.alert());
        // With GPS off the refusal changes to the permission message; no progress dialog appears
        // and record 1002 stays unclosed.
        Survey.gpsOff();
        confirmClose();
        assertEquals(activity.getString(R.string.alert_permission_needed), Survey.alert());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("0", SurveyServer.arcades().getAsJsonObject("1002").get("closed").getAsString());
    }

    /** Taps the list row (1 = nearest) and waits for the arcade screen and its location request. */
    private Fragment open(int row) {
        // The list needs three items for two arcades before a row can be tapped, one more item
        // than there are arcades.
        Survey.await(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Survey.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Survey.settle();
        // A row that has not been laid out has no view holder, so the list scrolls to it and waits
        // for one before clicking.
        list.scrollToPosition(row);
        Survey.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The click navigates the nested host; waiting for the view avoids reading fields of a
        // screen that is not yet created.
        Survey.await(() -> current() instanceof ArcadeFragment && current().getView() != null);
        Survey.settle();
        return current();
    }

    private Fragment current() {
        // The nav host inside fragmentHolderIxvemex reports the visible screen as its child
        // manager's primary navigation fragment; this throws NullPointerException if the host is
        // not attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolderIxvemex)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the close button, answers yes and returns the dialog that answer opened. */
    private Dialog confirmClose() {
        activity.findViewById(R.id.arcadeClosedButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The close button must first ask this confirm question; any other alert here fails the
        // test.
        assertEquals(activity.getString(R.string.alert_arcade_close_confirm), Survey.alert());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is first closed by the yes answer, so the latest dialog afterwards is
        // whatever that answer opened: a progress dialog for a sent close, or a refusal alert.
        Survey.runUntil(() -> !confirm.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        // Searches the whole window, so ids are found in any screen currently shown.
        return Survey.text(activity.getWindow().getDecorView(), id);
    }
}
