/*
 * Rebuilds a ParcelEntry from a SafeParcel-formatted Parcel. It reads the object header to find
 * endPos, then loops over tagged fields, assigning ids 1 to 3 to tag, userId and the expiration
 * time and skipping any other id, so absent fields keep their defaults.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** An {@link Parcelable.Creator} for {@code ParcelEntry}. */
public final class ParcelEntryCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    String tag = null;
    int userId = 0;
    // Stays -1 when field 3 is absent from the parcel.
    long justInTimePendingRequestExpirationTimeMs = -1;

    int endPos = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < endPos) {
      int position = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(position)) {
        case 1:
          tag = SafeParcelReader.createString(parcel, position);
          break;
        case 2:
          userId = SafeParcelReader.readInt(parcel, position);
          break;
        case 3:
          justInTimePendingRequestExpirationTimeMs =
              SafeParcelReader.readLong(parcel, position);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, position);
      }
    }

    // Throws if reading did not stop exactly at endPos, so a malformed parcel does not yield a
    // partly read object.
    SafeParcelReader.ensureAtEnd(parcel, endPos);
    return new ParcelEntry(tag, userId, justInTimePendingRequestExpirationTimeMs);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelEntry[size];
  }
}
