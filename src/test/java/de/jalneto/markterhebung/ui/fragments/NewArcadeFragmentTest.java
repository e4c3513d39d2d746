/*
 * Robolectric tests of the new-arcade form on the New tab of NavigationActivity. They run with the
 * AddressBook shadow, so geocoding answers only from addresses added in the test. setUp logs in
 * and adds one Torstraße address. It then waits until the arcade list holds two entries, gives the
 * repository's new arcade a leftover title and switches to the New tab. shown always returns the
 * fragment currently in that tab's nav host, so the helpers from SurveyTest act on whichever
 * screen is up. register fills the form, picks the type, saves and walks the survey, and
 * submissions are then checked against the server's stored arcades.
 */
package de.jalneto.markterhebung.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import kotlin.Pair;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;
import app.arcade.sync.PrefsStore;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import surveyserver.SurveyServer;
import testsupport.AddressBook;
import testsupport.Survey;

import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.shown;
import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.storedCounts;
import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.tap;
import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.text;
import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.view;
import static de.jalneto.markterhebung.ui.fragments.ixvemex.SurveyTest.walkSurvey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static androidx.core.os.BundleKt.bundleOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBook.class)
public class NewArcadeFragmentTest {
    /**
     * Order matters. fill writes values[i] into FIELDS[i] (owner, street, postcode, city), and the
     * save-check loop reports the fields in this same order.
     */
    private static final int[] FIELDS = {R.id.ownerEditText, R.id.adressEditText, R.id.postcodeEditText, R.id.cityEditText};
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private NavController nav;
    /**
     * A Supplier rather than a fixed fragment, because the fragment on screen changes as nav moves
     * from the form to the survey screens.
     */
    private Supplier<Fragment> shown;

    @Before
    public void setUp() throws Exception {
        Survey.loggedInInBerlin();
        AddressBook.clear();
        AddressBook.add("Torstraße", "1", "10119", "Berlin", 52.529, 13.401);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        Survey.await(() -> ArcadeRepository.INSTANCE.getIxvemex().size() == 2);
        // A title is set before the tab opens, so a test can show that the form clears what an
        // earlier run left behind.
        ArcadeRepository.INSTANCE.getNewArcade().setTitle("left over");
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.actionNew);
        Survey.idle();
        nav = Navigation.findNavController(activity, R.id.fragmentHolderNew);
        shown = shown(activity, R.id.fragmentHolderNew);
    }

    private void fill(String... values) {
        // Passing fewer values than fields leaves the remaining fields unchanged.
        for (int i = 0; i < values.length; i++) ((EditText) view(shown, FIELDS[i])).setText(values[i]);
    }

    private void register(String type, String... fields) {
        fill(fields);
        // Any type other than "Gastro" taps the Spielhalle choice.
        tap(shown, type.equals("Gastro") ? R.id.txtGastro : R.id.txtSpielhalle, 1);
        tap(shown, R.id.btnSaveArcade, 1);
        walkSurvey(activity, shown, 3);
    }

    /** The arcade stored at the stand-in under this title, or null. */
    public static JsonObject stored(String title) {
        // Searches all stored arcades in order, and the first title match wins.
        for (JsonElement a : SurveyServer.arcades().asMap().values()) {
            if (title.equals(a.getAsJsonObject().get("title").getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    private boolean backAtForm() {
        // Being back at the form destination shows that the submit finished and nav returned to
        // the form.
        return nav.getCurrentDestination().getId() == R.id.actionNew;
    }

    @Test
    public void aSpielhalleRegisteredAtTheCurrentPositionIsStoredAndListed() throws Exception {
        ArcadeRepository.INSTANCE.getIxvemex().clear(); // as before the list has loaded, or where none is near
        // The leftover title from setUp has been cleared once the form is open.
        assertNull(ArcadeRepository.INSTANCE.getNewArcade().getTitle());
        // Current position fills street, postcode and city from the AddressBook entry at 52.529,
        // 13.401, and leaves the owner field empty.
        tap(shown, R.id.btnCurrentPosition, 1);
        assertEquals("Torstraße 1 10119 Berlin", text(shown, FIELDS[1]) + " " + text(shown, FIELDS[2]) + " " + text(shown, FIELDS[3]));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown.get().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Survey.idle();
        // The camera is at the device's longitude 13.40, not the 13.401 of the geocoded address.
        assertEquals(13.40, map[0].getCameraPosition().target.longitude, 1e-9);

        register("Spielhalle", "Tor Spiel GmbH");
        assertEquals("Geräte 3", text(shown, R.id.headlineText) + " " + text(shown, R.id.concessionText));
        tap(shown, R.id.submitButton, 1);
        Survey.await(this::backAtForm);
        assertEquals(activity.getString(R.string.alert_arcade_success), ShadowToast.getTextOfLatestToast());
        JsonObject a = stored("Tor Spiel GmbH");
        // The stored type is "s", and the coordinates are the geocoded 52.529, 13.401 rather than
        // the device position.
        assertEquals("s Torstraße 1 10119 Berlin 3 52.529 13.401", a.get("type").getAsString() + " " + a.get("address").getAsString() + " "
                + a.get("zip").getAsString() + " " + a.get("city").getAsString() + " " + a.get("concession").getAsString() + " "
                + a.get("latitude").getAsString() + " " + a.get("longitude").getAsString());
        // Compared in storedCounts' format against the values entered while walking the survey.
        assertEquals("1 2 3 4 - 5 6 7 8 9 10 11 12 13", storedCounts(a));
        assertEquals(ArcadeRepository.INSTANCE.getNewArcade().getImage(), a.get("image").getAsString());
        PrefsStore store = PrefsStore.getInstance();
        // A listing with radius 1 around 52.53, 13.40 returns the new arcade, so the server lists
        // it near its position.
        assertTrue(Survey.get("/api/arcades?radius=1&latitude=52.53&longitude=13.40&access_token=" + store.get(store.getAccessTokenKey(), ""))
                .contains("Tor Spiel GmbH"));
    }

    @Test
    public void saveRefusesUntilGpsFieldsAddressAndTypeAreGiven() {
        Survey.gpsOff();
        // With GPS off, save is refused before any field is checked.
        tap(shown, R.id.btnSaveArcade, 1);
        assertEquals("Sie müssen der App erlauben Ihren Standort zu erfassen", Survey.alert());
        Survey.placeDevice(52.52, 13.40);
        String[] values = {"Tor Imbiss", "Torstraße 9", "10119", "Berlin"};
        String[] refusals = {"Der Betreiber", "Die Strasse", "Die Postleitzahl", "Die Stadt"};
        // Each loop pass fills the field that was just refused, so the next tap reports the next
        // field in order.
        for (int i = 0; i < 4; i++) {
            tap(shown, R.id.btnSaveArcade, 1);
            assertEquals(refusals[i] + " darf nicht leer sein", Survey.alert());
            ((EditText) view(shown, FIELDS[i])).setText(values[i]);
        }
        tap(shown, R.id.btnSaveArcade, 1);
        // With every field set, save still gives this message. After the street is changed to the
        // AddressBook's Torstraße 1, the next refusal is the type check.
        assertEquals("Bitte versuchen Sin es in Sekunden noch einmal.", Survey.alert());
        fill("Tor Imbiss", "Torstraße 1");
        tap(shown, R.id.btnSaveArcade, 1);
        assertEquals("Bitte Spielhalle oder Gastro auswählen", Survey.alert());

        tap(shown, R.id.txtGastro, 1);
        TextView gastro = view(shown, R.id.txtGastro), halle = view(shown, R.id.txtSpielhalle);
        int button = activity.getColor(R.color.buttonColor);
        // The chosen type gets the button color as its fill. The other choice gets a transparent
        // fill with text in the button color.
        assertEquals(button, ((GradientDrawable) gastro.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) halle.getBackground()).getColor().getDefaultColor());
        assertEquals(button, halle.getCurrentTextColor());
        tap(shown, R.id.btnSaveArcade, 1);
        // Save now opens slotFragment, and the repository's new arcade carries type Gastro, the
        // owner as title and the geocoded coordinates.
        assertEquals(R.id.slotFragment, nav.getCurrentDestination().getId());
        Arcade a = ArcadeRepository.INSTANCE.getNewArcade();
        assertEquals("Gastro Tor Imbiss 52.529 13.401", a.getType() + " " + a.getTitle() + " " + a.getLatitude() + " " + a.getLongitude());
    }

    /** However often the form resumes it keeps one location client, and lets it go with its view. */
    @Test
    public void oneLocationClientPerViewReleasedWithIt() {
        // Counts "connection onConnected" lines under "googleMap". The number must not grow across
        // two pause and resume cycles.
        long connects = connects();
        controller.pause().resume().pause().resume();
        Survey.idle();
        assertEquals(connects, connects());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // While the form is shown, at least one location listener is registered with the
        // LocationManager.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Navigating to the slot screen with isNewArcade true removes the form's view, and after
        // that no listeners remain.
        nav.navigate(R.id.action_newArcadeFragment_to_slotFragment, bundleOf(new Pair<>("isNewArcade", true)));
        Survey.idle();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    private static long connects() {
        return ShadowLog.getLogsForTag("googleMap").stream().filter(l -> l.msg.equals("connection onConnected")).count();
    }

    /** A device whose geocoder service can't be reached: the form stays, and says no address was found. */
    @Test
    public void currentPositionWithoutAGeocoderSaysNoAddress() {
        // With no addresses known, current position finds nothing. A toast says so and the street
        // field stays empty.
        AddressBook.clear();
        tap(shown, R.id.btnCurrentPosition, 1);
        assertEquals("No address found for the location", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(shown, FIELDS[1]));
    }

    @Test
    public void aGastroShowsNovoWallAndSendsNoChangersTerminalsOrImage() {
        register("Gastro", "Tor Imbiss", "Torstraße 1", "10119", "Berlin");
        StringBuilder s = new StringBuilder();
        // Joins the texts of four views, each followed by a space.
        for (int id : new int[]{R.id.headlineText, R.id.concessionText, R.id.changer1Text, R.id.changer5Text}) s.append(text(shown, id)).append(' ');
        // A Gastro shows "NOVO WALL" as headline and "-" for the concession and for changers 1 and
        // 5.
        assertEquals("NOVO WALL - - - ", s.toString());
        tap(shown, R.id.submitButton, 1);
        Survey.await(this::backAtForm);
        JsonObject a = stored("Tor Imbiss");
        assertEquals("g 3", a.get("type").getAsString() + " " + a.get("concession").getAsString());
        // The Gastro counts have dashes where changers and terminals would be, and no image field
        // is sent.
        assertEquals("1 2 3 - 4 5 - - - - - - - -", storedCounts(a));
        assertFalse(a.has("image"));
    }

    @Test
    public void aReportedArcadeIsRefusedAndAFailedSubmitSaysSo() {
        AddressBook.add("Alexanderstraße", "7", "10178", "Berlin", 52.5219, 13.4132);
        // This arcade is submitted with the Alexanderstraße 7 address just added to the
        // AddressBook.
        register("Spielhalle", "Alex Freizeit GmbH", "Alexanderstraße 7", "10178", "Berlin");
        tap(shown, R.id.submitButton, 1);
        // The first submit is refused with the already-reported alert.
        Survey.await(() -> Survey.alert().equals("Diese Spielhalle wurde schon gemeldet"));
        PrefsStore store = PrefsStore.getInstance();
        // An invalid access token makes the second submit fail with alert_arcade_failed.
        store.put(store.getAccessTokenKey(), "expired");
        tap(shown, R.id.submitButton, 1);
        Survey.await(() -> Survey.alert().equals(activity.getString(R.string.alert_arcade_failed)));
        // The server must hold exactly 6 arcades after both attempts.
        assertEquals(6, SurveyServer.arcades().size());
    }
}
