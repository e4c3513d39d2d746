/*
 * Robolectric tests for the arcade list screen. The screen shows a loader until the device has a
 * location, then fetches nearby arcades into ArcadeRepository and lists them with check status and
 * distance, places one map marker per arcade, and can re-sort from a searched place or filter by
 * check date. Each test begins with a logged-in Berlin session and cleared companion statics,
 * starts NavigationActivity through start(), and waits on the repository size and the adapter's
 * item count through load(). Map state is read by reflection from the GoogleMap's private fields,
 * and its listeners are called directly instead of through taps on a rendered map.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;
import app.arcade.sync.PrefsStore;
import app.ixvemex.AmusementArcadeAdapter;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import surveyserver.SurveyServer;
import testsupport.AddressBook;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IxvemexFragmentTest {
    /**
     * These are the two arcade titles from the server; from 52.52, 13.40 Alex is the nearer one.
     */
    private static final String ALEX = "Spielothek am Alex", KUDAMM = "Casino Kudamm";
    private NavigationActivity activity;
    private IxvemexFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Survey.loggedInInBerlin();
        IxvemexFragment.Companion.setLastLocation(null);
        IxvemexFragment.Companion.setIxvemex(new ArrayList<>());
    }

    @Test
    public void listsArcadesNearTheDeviceWithStatusAndMarkers() throws Exception {
        // The check is posted before the activity starts, so the fetched Alex record is already
        // checked and shows "Bereits geprüft", while Kudamm shows an empty status and a warning
        // icon.
        checkAlexNow();
        startWithoutFix();
        View loader = fragment.requireView().findViewById(R.id.llLoader);
        assertEquals(View.VISIBLE, loader.getVisibility());
        locate();
        assertEquals(View.GONE, loader.getVisibility());
        assertRow(1, ALEX, "Alexanderstraße 7", "10178 Berlin", "Bereits geprüft", "0.9 km");
        // Row 2 has no view holder until Kudamm's marker is clicked. Markers are tagged with
        // server keys in list order, so the click makes the list lay that row out.
        assertNull(list.findViewHolderForAdapterPosition(2));
        List<Marker> markers = markers();
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(markers.get(0).getTag(), markers.get(1).getTag()));
        ((GoogleMap.OnMarkerClickListener) Survey.field(map(), "onMarkerClickListener")).onMarkerClick(markers.get(1));
        Survey.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertRow(2, KUDAMM, "Kurfürstendamm 26", "10719 Berlin", "", "5.0 km");
    }

    @Test
    public void failureShowsTheErrorDialog() {
        // An expired token makes the fetch fail with Volley's auth error; the alert shows the
        // exception's class name, and the loader is hidden on failure as well as on success.
        PrefsStore.getInstance().put(PrefsStore.getInstance().getAccessTokenKey(), "expired");
        start();
        Survey.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("com.android.volley.AuthFailureError", Survey.alert());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.llLoader).getVisibility());
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void searchReSortsFromAPlaceAndClearingRestores() throws Exception {
        start();
        load();
        // AddressBook is installed as a shadow by @Config; it is cleared and given one address so
        // the place search has exactly one result.
        AddressBook.clear();
        AddressBook.add("Kurfürstendamm", "26", "10719", "Berlin", 52.5036, 13.3320);
        Arcade nowhere = new Arcade();
        nowhere.setTitle("Ohne Ort");
        // An arcade with no position is put first in the shared list so the test can check where
        // sorting puts it.
        ArcadeRepository.INSTANCE.getIxvemex().add(0, nowhere);

        searchView().setQuery("Kurf", false);
        RecyclerView places = fragment.requireView().findViewById(R.id.placesRecyclerView);
        Survey.await(() -> places.getAdapter() != null && places.getAdapter().getItemCount() == 1 && places.getChildCount() == 1);
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.llMap).getVisibility());
        assertEquals("Kurfürstendamm 26", ((TextView) places.getChildAt(0).findViewById(R.id.placePrimaryText)).getText().toString());
        places.getChildAt(0).performClick();
        // Clicking the place sets the companion's search query and re-sorts from 52.5036, 13.3320.
        // Kudamm then comes first, and the arcade without a position goes last with distance
        // 10000000.
        Survey.runUntil(() -> !IxvemexFragment.Companion.getSearchQuery().isEmpty());
        assertOrder(ArcadeRepository.INSTANCE.getIxvemex(), KUDAMM, ALEX, "Ohne Ort");
        assertEquals(10000000f, nowhere.getDistance(), 0f);
        assertEquals(View.GONE, places.getVisibility());
        assertTrue(markerTitles().contains("Standort Suche"));

        Survey.await(() -> list.getAdapter().getItemCount() == 3);
        Survey.settle();
        ((GoogleMap.OnMyLocationButtonClickListener) Survey.field(map(), "onMyLocationButtonClickListener")).onMyLocationButtonClick();
        assertOrder(shown(), ALEX, KUDAMM);
        Survey.settle();

        // Submitting the text runs the address lookup; lookedUpOnMainThread stays false, so the
        // lookup ran off the main thread, and the map stays visible afterwards.
        searchView().setQuery("Kurfürstendamm", true);
        Survey.await(() -> shown().get(0).getTitle().equals(KUDAMM));
        assertFalse(AddressBook.lookedUpOnMainThread);
        assertOrder(shown(), KUDAMM, ALEX);
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.llMap).getVisibility());
        // Clearing the query restores the device order and removes the "Standort Suche" marker.
        searchView().setQuery("", false);
        assertOrder(shown(), ALEX, KUDAMM);
        assertFalse(markerTitles().contains("Standort Suche"));
    }

    @Test
    public void filterAfterLoadingAndInfo() throws Exception {
        checkAlexNow();
        startWithoutFix();
        // Before the arcades are loaded, the filter button opens no dialog.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.filter).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        locate();
        // Choice 1 keeps only arcades due for a check (unchecked Kudamm), choice 2 keeps only
        // recently checked ones (Alex), and choice 0 shows the repository's whole list.
        filter(1);
        assertOrder(shown(), KUDAMM);
        filter(2);
        assertOrder(shown(), ALEX);
        filter(0);
        assertEquals(ArcadeRepository.INSTANCE.getIxvemex(), shown());

        activity.getSupportActionBar().getCustomView().findViewById(R.id.info).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog's title and one of its questions identify the info content.
        assertEquals("Hilfe", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("Welche Spielhallen sehe ich?"));
    }

    /** Filter boundaries: last checked six months ago, a minute either side (a few days at some month ends). */
    @Test
    public void filtersSplitAtSixMonths() throws Exception {
        start();
        load();
        Arcade alex = ArcadeRepository.INSTANCE.getIxvemex().get(0), kudamm = ArcadeRepository.INSTANCE.getIxvemex().get(1);
        // Alex's last check is one minute more than six months ago, so Alex is due; Kudamm's is
        // one minute less than six months ago, so Kudamm is normally not due yet.
        alex.setLastCheck(sixMonthsAgo(-1));
        kudamm.setLastCheck(sixMonthsAgo(1));
        // the calendar can't step back six months to a 29th-31st that the earlier month lacks
        boolean kudammDue = !ZonedDateTime.ofInstant(kudamm.getLastCheck().toInstant(), ZoneId.systemDefault()).plusMonths(6).isAfter(ZonedDateTime.now());
        // onResult applies a filter choice directly, as the dialog does, with the choice passed as
        // a string.
        fragment.onResult(1, true, "1");
        assertOrder(shown(), kudammDue ? new String[]{ALEX, KUDAMM} : new String[]{ALEX});
        fragment.onResult(1, true, "2");
        assertOrder(shown(), kudammDue ? new String[0] : new String[]{KUDAMM});
    }

    private static Date sixMonthsAgo(int minutes) {
        // The minutes are added before the months are subtracted, so a positive value gives a more
        // recent date and a negative one an older date.
        return Date.from(ZonedDateTime.now().plusMinutes(minutes).minusMonths(6).toInstant());
    }

    /** Picks a filter choice and waits until the list has settled, as long as a fetch takes. */
    private void filter(int choice) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.filter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setValue(choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Survey.runUntil(() -> !dialog.isShowing());
        Survey.settle();
    }

    private static void checkAlexNow() throws Exception {
        // Marks Alex as checked at the server using its concession and the stored access token; it
        // needs a login first, or an empty token is sent.
        Survey.post("/api/check", "concession=" + SurveyServer.arcades().getAsJsonObject("1001").get("concession").getAsString()
                + "&access_token=" + PrefsStore.getInstance().get(PrefsStore.getInstance().getAccessTokenKey(), ""));
    }

    private void start() {
        activity = Survey.started(NavigationActivity.class);
        // The list screen is the primary navigation fragment of the nested host; the RecyclerView
        // is taken from its view after the activity has started.
        fragment = (IxvemexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolderIxvemex)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        list = fragment.requireView().findViewById(R.id.recyclerView);
    }

    /** Starts with location allowed but no fix yet, so nothing is fetched. */
    private void startWithoutFix() {
        Survey.noFix();
        start();
        Survey.settle();
        // With no location the fragment fetches nothing, so the shared list stays empty.
        assertEquals(0, ArcadeRepository.INSTANCE.getIxvemex().size());
    }

    /** The device gets its fix and the user taps the my-location button. */
    private void locate() throws Exception {
        Survey.placeDevice(52.52, 13.40);
        ((GoogleMap.OnMyLocationButtonClickListener) Survey.field(map(), "onMyLocationButtonClickListener")).onMyLocationButtonClick();
        load();
    }

    private void load() {
        // The adapter holds one more item than the repository, so two arcades give three items.
        Survey.await(() -> ArcadeRepository.INSTANCE.getIxvemex().size() == 2 && list.getAdapter().getItemCount() == 3);
        Survey.settle();
    }

    private void assertRow(int position, String title, String address, String zipCity, String check, String distance) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, Survey.text(row, R.id.titleTextView));
        assertEquals(address, Survey.text(row, R.id.addressTextView));
        assertEquals(zipCity, Survey.text(row, R.id.zipCityTextView));
        assertEquals(check, Survey.text(row, R.id.checkTextView));
        assertEquals(distance, Survey.text(row, R.id.distanceTextView));
        // The warning icon is visible exactly when the check text is empty; the days-left label
        // stays hidden for these rows.
        assertEquals(check.isEmpty() ? View.VISIBLE : View.GONE, row.findViewById(R.id.warningImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.daysLeftTextView).getVisibility());
    }

    private SearchView searchView() {
        // The search view is found inside the RecyclerView, as part of the list's own rows.
        return list.findViewById(R.id.searchView);
    }

    private List<Arcade> shown() {
        // This is the adapter's own list, which can differ from the repository after a filter or
        // search.
        return ((AmusementArcadeAdapter) list.getAdapter()).getIxvemex();
    }

    private static void assertOrder(List<Arcade> arcades, String... titles) {
        List<String> actual = new ArrayList<>();
        for (Arcade a : arcades) actual.add(a.getTitle());
        // Comparing whole lists checks both the order and that no other arcade is shown.
        assertEquals(Arrays.asList(titles), actual);
    }

    private GoogleMap map() throws Exception {
        return (GoogleMap) Survey.field(fragment, "googleMap");
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        return (List<Marker>) Survey.field(map(), "markers");
    }

    private List<String> markerTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        // A marker's title is read from the MarkerOptions kept in its private "options" field.
        for (Marker m : markers()) titles.add(((MarkerOptions) Survey.field(m, "options")).getTitle());
        return titles;
    }
}
