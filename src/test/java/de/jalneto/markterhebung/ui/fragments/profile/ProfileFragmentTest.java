package de.jalneto.markterhebung.ui.fragments.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.arcade.ArcadeRepository;
import app.arcade.SavedArcade;
import app.arcade.sync.PrefsStore;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        Survey.freshServer();
        Survey.placeDevice(52.52, 13.40);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selecting by id runs the same listener as a tap, so the activity swaps in that tab's
     * fragment.
     */
    private void showTab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(id);
    }

    private void openProfile() {
        activity = Survey.started(NavigationActivity.class);
        Survey.settle();
        showTab(R.id.actionProfile);
    }

    private String toastAfterCalendarClick() {
        activity.findViewById(R.id.btn_to_calendar).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileShowsUserRankCountWebsiteAndCalendarByMonth() throws Exception {
        Survey.loginDemo();
        openProfile();
        // Clicked before any checks have arrived, so the button shows the no-checks toast instead
        // of opening the calendar.
        assertEquals(activity.getString(R.string.alert_no_ixvemex), toastAfterCalendarClick());
        // Counter, ranking and name come from separate requests that may finish in any order, so
        // one wait covers all three.
        Survey.await(() -> text(R.id.profile_counter).equals("2") && text(R.id.ranking_number).equals("#2")
                && text(R.id.profile_name).equals("Dana Demo"));
        // Of the stored group "SH-Tracker - Außendienst" only the text after the last hyphen is
        // shown, leading space included; the last test shows a group without a hyphen kept whole.
        assertEquals(" Außendienst", text(R.id.profile_group));

        activity.findViewById(R.id.btn_to_website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://css.survey.example/index.php?id=1690", web.getDataString());

        // The stand-in answers oldest first (January, March); the calendar shows newest first, a header per month.
        activity.findViewById(R.id.btn_to_calendar).performClick();
        Survey.await(() -> activity.findViewById(R.id.calendarRecyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.calendarRecyclerView);
        // Waits until every adapter item is laid out as a child, since the loop below reads
        // children and could otherwise see only part of the list.
        Survey.await(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        assertEquals("Kalender", text(R.id.textViewActionbar));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) rows.append(describe(list.getChildAt(i))).append('|');
        // Entry rows read name, street, postcode with city, and day of month, e.g. 15 for a check
        // dated 2025-01-15.
        assertEquals("March 2025|Spielothek am Alex,Alexanderstraße 7,10178 Berlin,20|January 2025|"
                + "Casino Kudamm,Kurfürstendamm 26,10719 Berlin,15|", rows.toString());
    }

    /**
     * Month headers are bare TextViews and give their text; entry rows are containers whose four
     * fields are joined by commas.
     */
    private static String describe(View row) {
        if (row instanceof TextView) return ((TextView) row).getText().toString();
        int[] ids = {R.id.nameTextView, R.id.adressTextView, R.id.postcodeTextView, R.id.dayTextView};
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    /** A check the service sends without a date counts, but the calendar, grouped by date, leaves it out. */
    @Test
    public void aCheckWithoutADateCountsButStaysOutOfTheCalendar() throws Exception {
        Survey.loginDemo();
        openProfile();
        Survey.await(() -> text(R.id.profile_counter).equals("2"));
        ProfileFragment profile = (ProfileFragment) SurveyTest.shown(activity, R.id.fragmentHolderProfile).get();
        ((TextView) activity.findViewById(R.id.profile_counter)).setText("");
        profile.onFetchSuccess("{\"1\": {\"title\": \"Ohne Datum\", \"address\": \"Torstraße 1\", \"city\": \"Berlin\", \"zip\": \"10119\"},"
                + " \"2\": {\"title\": \"Casino Kudamm\", \"address\": \"Kurfürstendamm 26\", \"city\": \"Berlin\", \"zip\": \"10719\","
                + " \"datetime\": {\"date\": \"2025-01-15 09:00:00.000000\"}}}", 1);
        // Both checks count, the dateless one too.
        assertEquals("2", text(R.id.profile_counter));
        StringBuilder calendar = new StringBuilder();
        for (SavedArcade a : ArcadeRepository.INSTANCE.getEntries()) calendar.append(a.getName()).append('|');
        assertEquals("January 2025|Casino Kudamm|", calendar.toString());
    }

    @Test
    public void switchingBackRefreshesAllThree() throws Exception {
        Survey.loginDemo();
        openProfile();
        Survey.await(() -> text(R.id.profile_counter).equals("2") && text(R.id.ranking_number).equals("#2"));
        PrefsStore store = PrefsStore.getInstance();
        // Adds one check for the demo user directly at the server, with the stored token, so only
        // a fresh fetch can show it.
        Survey.post("/api/check", "concession=7040&access_token=" + store.get(store.getAccessTokenKey(), ""));
        ((TextView) activity.findViewById(R.id.profile_name)).setText("");
        showTab(R.id.actionIxvemex);
        Survey.settle();
        showTab(R.id.actionProfile);
        // The extra check moves the counter from 2 to 3 and the rank from #2 to #1.
        Survey.await(() -> text(R.id.profile_counter).equals("3") && text(R.id.ranking_number).equals("#1")
                && text(R.id.profile_name).equals("Dana Demo"));
    }

    @Test
    public void eachFailedRequestShowsItsErrorAndHidesTheRankingSpinner() throws Exception {
        Survey.loginDemo();
        // Started without openProfile, so the token can be spoiled after startup but before the
        // profile tab sends its requests.
        activity = Survey.started(NavigationActivity.class);
        Survey.settle();
        PrefsStore.getInstance().put(PrefsStore.getInstance().getAccessTokenKey(), "expired");
        // Counts the dialogs already shown, so only the profile tab's failures matter.
        int before = ShadowDialog.getShownDialogs().size();
        showTab(R.id.actionProfile);
        // One error dialog per failed request: counter, ranking and name.
        Survey.await(() -> ShadowDialog.getShownDialogs().size() == before + 3);
        assertEquals("com.android.volley.AuthFailureError", Survey.alert());
        // A failed ranking request hides its spinner and leaves "-" as the rank; the counter's
        // spinner is expected to remain visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_profile_ranking).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_profile_counter).getVisibility());
        assertEquals("-", text(R.id.ranking_number));
    }

    @Test
    public void userWithoutChecksCountsZeroAndKeepsAGroupWithoutPrefix() throws Exception {
        Survey.login("lena", "lena2468", "Gebietsleitung");
        openProfile();
        Survey.await(() -> text(R.id.profile_counter).equals("0") && text(R.id.profile_group).equals("Gebietsleitung"));
        assertEquals(activity.getString(R.string.alert_no_ixvemex), toastAfterCalendarClick());
    }
}
