/*
 * Rebuilds a StatusInfo from a SafeParcel Parcel. Fields 1 and 2 are the version and status code
 * ints, 3 is a PendingIntent read through its own CREATOR, and 4 is the message string. Any other
 * id is skipped, and absent fields keep 0 or null.
 */
package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPos = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        String statusMessage = null;
        int versionCode = 0;
        int statusCode = 0;
        while (parcel.dataPosition() < endPos) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                statusCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                statusMessage = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws when the loop did not end exactly at endPos, so a truncated or malformed parcel
        // is not turned into a StatusInfo.
        SafeParcelReader.ensureAtEnd(parcel, endPos);
        return new StatusInfo(versionCode, statusCode, pendingIntent, statusMessage);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusInfo[size];
    }
}
