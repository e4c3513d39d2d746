/*
 * Robolectric tests of NavigationActivity's bottom tabs. Each tab has its own container and its
 * own nav host: Ixvemex, New and Profile. setUp calls Survey.loggedInInBerlin and builds the
 * activity through setup. The helpers read the selected tab, which container is visible and the
 * current destination of a given nav host. The tests cover separate back stacks for each tab,
 * back-key handling, and a token refresh on every resume, which is counted through "fetchSuccess"
 * lines logged under "webservice".
 */
package de.jalneto.markterhebung.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.arcade.ArcadeRepository;
import de.jalneto.markterhebung.R;
import testsupport.Survey;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private BottomNavigationView tabs;

    @Before
    public void setUp() throws Exception {
        Survey.loggedInInBerlin();
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        tabs = activity.findViewById(R.id.bottomNavigation);
    }

    private NavController nav(int holder) {
        return Navigation.findNavController(activity, holder);
    }

    private int shown(int holder) {
        return nav(holder).getCurrentDestination().getId();
    }

    /**
     * Only the container of the selected tab may be VISIBLE; the other two must not be.
     */
    private void assertTab(int item, int container) {
        assertEquals(item, tabs.getSelectedItemId());
        for (int c : new int[]{R.id.containerIxvemex, R.id.containerNew, R.id.containerProfile}) {
            assertEquals(c == container, activity.findViewById(c).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Both the down and the up event are sent, because back is acted on when the key is released
     * after a tracked press. Idling then runs any navigation that was posted.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Survey.idle();
    }

    private long refreshes() {
        // Counts every "fetchSuccess" message logged since the test started, so the value only
        // ever grows.
        return ShadowLog.getLogsForTag("webservice").stream().filter(l -> l.msg.equals("fetchSuccess")).count();
    }

    @Test
    public void tabsKeepOwnStacksRefreshShownScreenAndReselectPops() {
        assertTab(R.id.actionIxvemex, R.id.containerIxvemex);
        Survey.settle();
        assertTrue(ArcadeRepository.INSTANCE.getEntries().isEmpty());
        tabs.setSelectedItemId(R.id.actionProfile);
        assertTab(R.id.actionProfile, R.id.containerProfile);
        TextView checks = activity.findViewById(R.id.profile_counter);
        // Waits until the profile counter has loaded and shows 2.
        Survey.await(() -> checks.getText().toString().equals("2"));
        nav(R.id.fragmentHolderProfile).navigate(R.id.action_actionProfile_to_actionCalender);
        // Switching tabs must not reset the profile stack. Returning to Profile shows the calendar
        // again, and the arcades tab still shows its start destination.
        tabs.setSelectedItemId(R.id.actionNew);
        assertTab(R.id.actionNew, R.id.containerNew);
        tabs.setSelectedItemId(R.id.actionProfile);
        assertEquals(R.id.actionCalender, shown(R.id.fragmentHolderProfile));
        assertEquals(R.id.actionIxvemex, shown(R.id.fragmentHolderIxvemex));
        // Selecting the tab that is already selected pops its stack back to the start destination.
        tabs.setSelectedItemId(R.id.actionProfile);
        assertEquals(R.id.actionProfile, shown(R.id.fragmentHolderProfile));
    }

    @Test
    public void backPopsSwitchesToArcadesOrCloses() {
        tabs.setSelectedItemId(R.id.actionProfile);
        nav(R.id.fragmentHolderProfile).navigate(R.id.action_actionProfile_to_actionCalender);
        // The first back press pops the calendar inside the profile tab, and the profile tab stays
        // selected.
        back();
        assertEquals(R.id.actionProfile, shown(R.id.fragmentHolderProfile));
        assertTab(R.id.actionProfile, R.id.containerProfile);
        // With the profile stack at its start, back switches to the arcades tab instead of
        // closing.
        back();
        assertTab(R.id.actionIxvemex, R.id.containerIxvemex);
        tabs.setSelectedItemId(R.id.actionNew);
        // From the New tab at its start, back also goes to the arcades tab.
        back();
        assertTab(R.id.actionIxvemex, R.id.containerIxvemex);
        assertFalse(activity.isFinishing());
        // Only a back press on the arcades tab at its start finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachResumeRefreshesTheToken() {
        // The resume during setup causes one refresh, and each later pause and resume adds one
        // more.
        Survey.await(() -> refreshes() == 1);
        controller.pause().resume();
        Survey.await(() -> refreshes() == 2);
    }
}
