package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int w = y0.b_2.w(parcel);
        PendingIntent pendingIntent = null;
        String str = null;
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < w) {
            int q = y0.b_2.q(parcel);
            int k = y0.b_2.k(q);
            if (k == 1) {
                i = y0.b_2.s(parcel, q);
            } else if (k == 2) {
                i2 = y0.b_2.s(parcel, q);
            } else if (k == 3) {
                pendingIntent = y0.b_2.e(parcel, q, PendingIntent.CREATOR);
            } else if (k != 4) {
                y0.b_2.v(parcel, q);
            } else {
                str = y0.b_2.f(parcel, q);
            }
        }
        y0.b_2.j(parcel, w);
        return new StatusInfo(i, i2, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StatusInfo[i];
    }
}
