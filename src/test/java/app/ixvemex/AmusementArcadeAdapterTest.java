/*
 * Binds single rows of AmusementArcadeAdapter against a bare FrameLayout parent and reads the
 * resulting item views. The first test sets the last check at several distances from the six-month
 * mark and derives the expected day count from the same dates. The second test binds one holder
 * twice to show that the zip and city text is reset for each row. NO_DELEGATE fills the
 * constructor's delegate with empty callbacks, and row wraps the create-and-bind steps. Both tests
 * create view type 2 and bind from position 1 upward, so position 0 is never bound here.
 */
package app.ixvemex;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import app.arcade.Arcade;
import de.jalneto.markterhebung.R;

import testsupport.Survey;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AmusementArcadeAdapterTest {

    /** Checked within six months: no warning until under 11 days are left, then the days; due: only the warning. */
    @Test
    public void rowShowsCheckStateDaysLeftAndWarning() {
        for (int days : new int[]{60, 11, 10, 1}) {
            // The extra three hours keep the mark clear of a whole-day boundary, so the day count
            // truncates to days: days=10 gives 10 days 3 hours, counted as 10.
            ZonedDateTime mark = ZonedDateTime.now().plusDays(days).plusHours(3);
            Date last = Date.from(mark.minusMonths(6).toInstant());
            // at some month ends six months back and forth lands a few days earlier
            long left = ChronoUnit.DAYS.between(ZonedDateTime.now(), ZonedDateTime.ofInstant(last.toInstant(), ZoneId.systemDefault()).plusMonths(6));
            View row = row(last);
            // The threshold is 11: a count of 11 hides both the warning and the day count, and a
            // count of 10 shows both.
            int warning = left < 11 ? View.VISIBLE : View.GONE;
            assertEquals("Bereits geprüft", Survey.text(row, R.id.checkTextView));
            assertEquals(warning, row.findViewById(R.id.warningImageView).getVisibility());
            assertEquals(warning, row.findViewById(R.id.daysLeftTextView).getVisibility());
            // The singular "Tag" is used only for exactly one day. A count of 10 gives "10 Tagen
            // ".
            if (left < 11) assertEquals(left + (left == 1 ? " Tag " : " Tagen "), Survey.text(row, R.id.daysLeftTextView));
        }
        // One minute more than six months ago means the check is due. The check text is empty, the
        // warning shows and no day count is shown.
        View due = row(Date.from(ZonedDateTime.now().minusMonths(6).minusMinutes(1).toInstant()));
        assertEquals("", Survey.text(due, R.id.checkTextView));
        assertEquals(View.VISIBLE, due.findViewById(R.id.warningImageView).getVisibility());
        assertEquals(View.GONE, due.findViewById(R.id.daysLeftTextView).getVisibility());
    }

    @Test
    public void aRecycledRowKeepsNoZipOrCityOfTheArcadeBefore() {
        Arcade berlin = new Arcade(), unknown = new Arcade();
        berlin.setZip("10178");
        berlin.setCity("Berlin");
        AmusementArcadeAdapter adapter = new AmusementArcadeAdapter(NO_DELEGATE, Arrays.asList(berlin, unknown));
        // Position 1 shows berlin and position 2 shows unknown, so each row position is one ahead
        // of its list index.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 2);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("10178 Berlin", Survey.text(holder.itemView, R.id.zipCityTextView));
        // Rebinding the same holder to the arcade without zip or city must clear the text rather
        // than keep "10178 Berlin".
        adapter.onBindViewHolder(holder, 2);
        assertEquals("", Survey.text(holder.itemView, R.id.zipCityTextView));
    }

    private static final IxvemexDelegate NO_DELEGATE = new IxvemexDelegate() {
        public void onLocationChanged(Location location, boolean isSearch) {
        }

        public void onArcadeClick(View v, Arcade a) {
        }

        public void onQueryChanged(String query) {
        }
    };

    /**
     * Builds a one-arcade adapter, creates a holder of view type 2 and binds position 1, which
     * maps to the only arcade.
     */
    private static View row(Date lastCheck) {
        Arcade arcade = new Arcade();
        arcade.setTitle("Spielhalle");
        arcade.setLastCheck(lastCheck);
        AmusementArcadeAdapter adapter = new AmusementArcadeAdapter(NO_DELEGATE, Collections.singletonList(arcade));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 2);
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }
}
