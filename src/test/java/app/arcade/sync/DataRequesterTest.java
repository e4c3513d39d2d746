/*
 * The test class is its own DataFetchListener. Each callback appends to answers, and next waits
 * for and removes the oldest one, so each request is checked by the following call to next. setUp
 * calls Survey.freshServer and Survey.loginDemo before each test, then takes the PrefsStore whose
 * tokens the requests use. Answers are strings, so a failure shows up as "failed: " plus the text
 * of the Volley error.
 */
package app.arcade.sync;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.arcade.Arcade;
import de.jalneto.markterhebung.ui.fragments.NewArcadeFragmentTest;
import surveyserver.SurveyServer;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DataRequesterTest implements DataFetchListener {
    private final List<String> answers = new ArrayList<>();
    private final DataRequester requester = new DataRequester(this);
    private PrefsStore store;

    @Override
    public void onFetchSuccess(String response, int requestCode) {
        answers.add(response);
    }

    @Override
    public void onFetchFailure(String error) {
        answers.add("failed: " + error);
    }

    /**
     * remove(0) takes the oldest answer, so answers are checked in the order they arrived.
     */
    private String next() {
        Survey.await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Before
    public void setUp() throws Exception {
        Survey.freshServer();
        Survey.loginDemo();
        store = PrefsStore.getInstance();
    }

    @Test
    public void refreshGrantIssuesANewTokenOnlyForAKnownRefreshToken() throws Exception {
        String access = (String) store.get(store.getAccessTokenKey(), "");
        requester.fetchData(access, (String) store.get(store.getRefreshTokenKey(), ""), "t");
        // The refreshed token must differ from the old one and must then still work for an arcade
        // query.
        String fresh = new JSONObject(next()).getString("access_token");
        assertNotEquals(access, fresh);
        requester.fetchIxvemex(fresh, "t", 52.52, 13.40, 1);
        assertEquals("[1001]", keys(next()));
        // The same old access token with an unknown refresh token is refused with a client error.
        requester.fetchData(access, "unknown", "t");
        assertEquals("failed: com.android.volley.ClientError", next());
    }

    @Test
    public void arcadesAreFilteredByRadiusAndAWrongTokenFails() throws Exception {
        String token = (String) store.get(store.getAccessTokenKey(), "");
        requester.fetchIxvemex(token, "t", 52.52, 13.40, 1);
        assertEquals("[1001]", keys(next()));
        // Widening the radius from 1 to 10 km around the same point adds arcade 1002.
        requester.fetchIxvemex(token, "t", 52.52, 13.40, 10);
        assertEquals("[1001, 1002]", keys(next()));
        // A token the service does not know fails as an authentication error rather than returning
        // an empty list.
        requester.fetchIxvemex("wrong", "t", 52.52, 13.40, 10);
        assertEquals("failed: com.android.volley.AuthFailureError", next());
    }

    /** Base64 text with + and / reaches the service as sent, in a check and in a new arcade. */
    @Test
    public void imageTextArrivesAsSent() throws Exception {
        Arcade alex = new Arcade();
        // No key is set, so the concession copied from arcade 1001 is what the test expects to tie
        // this check to that record.
        alex.setConcession(SurveyServer.arcades().getAsJsonObject("1001").get("concession").getAsInt());
        alex.setImage("+/+/");
        requester.submitCheck(alex, "t");
        assertEquals("{\"success\":true}", next());
        assertEquals("+/+/", SurveyServer.arcades().getAsJsonObject("1001").get("image").getAsString());
        Arcade created = new Arcade();
        created.setTitle("Bild GmbH");
        created.setAddress("Torstraße 1");
        created.setZip("10119");
        created.setCity("Berlin");
        created.setType("Spielhalle");
        created.setImage("/+/+");
        requester.submitNewArcade("t", created, (String) store.get(store.getAccessTokenKey(), ""));
        assertEquals("{\"success\":true}", next());
        assertEquals("/+/+", NewArcadeFragmentTest.stored("Bild GmbH").get("image").getAsString());
    }

    /**
     * Sorted so that the order of the object's keys cannot change the result: {"1002":…,"1001":…}
     * gives "[1001, 1002]".
     */
    private static String keys(String body) throws Exception {
        List<String> keys = new ArrayList<>();
        new JSONObject(body).keys().forEachRemaining(keys::add);
        keys.sort(null);
        return keys.toString();
    }
}
