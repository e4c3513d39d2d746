/*
 * Robolectric tests that check three groups of shared helpers by what they do: a dialog fragment
 * that shows a given dialog and passes on its cancellation, two parcelable classes read back from
 * parcels, and byte holders. Parcelable round trips go through written, which serializes an object
 * into a new Parcel and rewinds it so that a CREATOR reads from the start. The second test also
 * builds a safe-parcel object by hand to show how each creator treats field numbers it does not
 * know. Each test builds its own objects, so no state passes between tests.
 */
package app.common;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * Writes value with flags 0 into a newly obtained Parcel. It then sets the position back to 0,
     * because otherwise createFromParcel would start reading after the written data.
     */
    private static Parcel written(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void errorDialogShowsGivenDialogForwardsCancelAndRefusesNull() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = new Dialog(host);
        // A one-element array lets the listener lambda record the DialogInterface it was called
        // with, because a lambda can only capture effectively final locals.
        DialogInterface[] cancelled = {null};
        ErrorDialogFragment.newInstance(dialog, d -> cancelled[0] = d).show(host.getSupportFragmentManager(), "error");
        // Idling the main looper runs the pending fragment transaction, so the dialog is showing
        // only after this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // The cancel callback is posted to the main looper, so the listener has run only after
        // this second idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, cancelled[0]);
        try {
            // Null is refused when the fragment is created, before any show call, and the test
            // checks the exact message.
            ErrorDialogFragment.newInstance(null, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Cannot display null dialog", e.getMessage());
        }
    }

    @Test
    public void safeParcelsRoundTripAndSkipUnknownFields() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1, new Intent("retry"), PendingIntent.FLAG_IMMUTABLE);
        // The status is built with version 1, code 8, the PendingIntent and message "busy", and
        // each getter must return the same value after the round trip.
        StatusInfo status = StatusInfo.CREATOR.createFromParcel(written(new StatusInfo(1, 8, intent, "busy")));
        assertEquals(1, status.getVersionCode());
        assertEquals(8, status.getStatusCode());
        assertEquals(intent, status.getPendingIntent());
        assertEquals("busy", status.getStatusMessage());
        // ParcelEntry carries a tag, a user id and an expiration time in milliseconds, and all
        // three must come back unchanged.
        ParcelEntry entry = ParcelEntry.CREATOR.createFromParcel(written(new ParcelEntry("sync", 3, 99L)));
        assertEquals("sync", entry.getTag());
        assertEquals(3, entry.getUserId());
        assertEquals(99L, entry.getJustInTimePendingRequestExpirationTimeMs());

        // Field 9 is known to neither creator; field 2 is an int to both.
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves the header and returns its position. finishObjectHeader later
        // uses that position to record the object's length, so the two calls must enclose the
        // fields.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeDouble(parcel, 9, 2.5);
        SafeParcelWriter.writeInt(parcel, 2, 42);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        // Expected result: the unknown double in field 9 is skipped, field 2 sets the user id to
        // 42, and the fields that were never written keep their defaults, a null tag and an
        // expiration of -1.
        entry = ParcelEntry.CREATOR.createFromParcel(parcel);
        assertNull(entry.getTag());
        assertEquals(42, entry.getUserId());
        assertEquals(-1L, entry.getJustInTimePendingRequestExpirationTimeMs());
        // Rewinding lets StatusInfo's creator read the same bytes. For it, field 2 is the status
        // code, and the message stays null.
        parcel.setDataPosition(0);
        status = StatusInfo.CREATOR.createFromParcel(parcel);
        assertEquals(42, status.getStatusCode());
        assertNull(status.getStatusMessage());
    }

    @Test
    public void holdersGiveBackTheirBytes() {
        // Every registered source must return non-null bytes.
        for (BytesHolder holder : BytesRegistry.SOURCES) assertNotNull(holder.getBytes());
        byte[] bytes = {1, 2, 3};
        // PrimaryBytes returns the very array it was given. SecondaryBytes returns an equal copy
        // that is made once and then reused, as the three asserts below show.
        assertSame(bytes, new PrimaryBytes(bytes).getBytes());
        SecondaryBytes secondary = new SecondaryBytes(bytes);
        assertArrayEquals(bytes, secondary.getBytes());
        assertNotSame(bytes, secondary.getBytes());
        assertSame(secondary.getBytes(), secondary.getBytes());
        byte[] first = new byte[30];
        byte[] second = new byte[30];
        second[29] = 9;
        FixedLengthBytes fixed = new FixedLengthBytes(second);
        assertSame(second, fixed.getBytes());
        // The two 30-byte arrays differ only at index 29 and must still give equal hashes, so
        // FixedLengthBytes' hash must not depend on that last byte.
        assertEquals(new FixedLengthBytes(first).hashCode(), fixed.hashCode());
    }
}
