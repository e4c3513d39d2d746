package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int w = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        String str = null;
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < w) {
            int q = SafeParcelReader.readHeader(parcel);
            int k = SafeParcelReader.getFieldId(q);
            if (k == 1) {
                i = SafeParcelReader.readInt(parcel, q);
            } else if (k == 2) {
                i2 = SafeParcelReader.readInt(parcel, q);
            } else if (k == 3) {
                pendingIntent = SafeParcelReader.createParcelable(parcel, q, PendingIntent.CREATOR);
            } else if (k != 4) {
                SafeParcelReader.skipUnknownField(parcel, q);
            } else {
                str = SafeParcelReader.createString(parcel, q);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, w);
        return new StatusInfo(i, i2, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StatusInfo[i];
    }
}
