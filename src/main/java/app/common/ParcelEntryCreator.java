package app.common;

import android.os.Parcel;
import android.os.Parcelable;

/** An {@link Parcelable.Creator} for {@code ParcelEntry}. */
public final class ParcelEntryCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    String tag = null;
    int userId = 0;
    long justInTimePendingRequestExpirationTimeMs = -1;

    int endPos = y0.b_2.w(parcel);
    while (parcel.dataPosition() < endPos) {
      int position = y0.b_2.q(parcel);
      switch (y0.b_2.k(position)) {
        case 1:
          tag = y0.b_2.f(parcel, position);
          break;
        case 2:
          userId = y0.b_2.s(parcel, position);
          break;
        case 3:
          justInTimePendingRequestExpirationTimeMs =
              y0.b_2.t(parcel, position);
          break;
        default:
          y0.b_2.v(parcel, position);
      }
    }

    y0.b_2.j(parcel, endPos);
    return new ParcelEntry(tag, userId, justInTimePendingRequestExpirationTimeMs);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelEntry[size];
  }
}
