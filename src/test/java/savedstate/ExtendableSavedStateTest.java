/*
 * Under Robolectric, writes an ExtendableSavedState holding a super state and two keyed bundles to
 * a Parcel, rewinds it, reads it back through CREATOR's class-loader form and checks that every
 * value came back. The final check, data size equal to read position, shows the reader consumed
 * exactly what the writer wrote.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {
    @Test
    public void keyedBundlesRoundTripBesideSuperState() {
        Bundle superState = new Bundle();
        superState.putString("view", "list");
        ExtendableSavedState state = new ExtendableSavedState(superState);
        for (int i = 1; i <= 2; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("n", i);
            state.states.put("key" + i, bundle);
        }
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Without rewinding, reading would start at the end of the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState back = ((Parcelable.ClassLoaderCreator<ExtendableSavedState>) ExtendableSavedState.CREATOR)
                .createFromParcel(parcel, getClass().getClassLoader());
        assertEquals(2, back.states.size());
        assertEquals(1, back.states.get("key1").getInt("n"));
        assertEquals(2, back.states.get("key2").getInt("n"));
        assertEquals("list", ((Bundle) back.getSuperState()).getString("view"));
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }
}
