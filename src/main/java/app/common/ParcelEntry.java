/*
 * Write side only: writeToParcel lays out the three fields as a safe-parcel object, and
 * ParcelEntryCreator behind CREATOR reads them back, so its field numbers must match the ones used
 * here. Instances cannot change once built.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A tagged entry as a safe-parcel object: tag, user id and expiry time in fields 1 to 3, read
 * back by {@link ParcelEntryCreator}.
 */
public final class ParcelEntry implements Parcelable {

  /**
   * Parcelable code finds this static field by its name to rebuild instances, so it must stay
   * public and named CREATOR.
   */
  @SuppressWarnings("unchecked")
  public static final Parcelable.Creator<ParcelEntry> CREATOR = new ParcelEntryCreator();

  private final String tag;
  private final int userId;
  private final long justInTimePendingRequestExpirationTimeMs;

  public ParcelEntry(String tag, int userId, long justInTimePendingRequestExpirationTimeMs) {
    this.tag = tag;
    this.userId = userId;
    this.justInTimePendingRequestExpirationTimeMs = justInTimePendingRequestExpirationTimeMs;
  }

  public String getTag() {
    return tag;
  }

  public int getUserId() {
    return userId;
  }

  public long getJustInTimePendingRequestExpirationTimeMs() {
    return justInTimePendingRequestExpirationTimeMs;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // beginObjectHeader returns the position that finishObjectHeader uses to record the object's
    // length, so every field write must stay between the two calls.
    int header = SafeParcelWriter.beginObjectHeader(dest);
    // With false, a null tag is left out of the parcel instead of being written as null.
    SafeParcelWriter.writeString(dest, 1, tag, false);
    SafeParcelWriter.writeInt(dest, 2, userId);
    SafeParcelWriter.writeLong(dest, 3, justInTimePendingRequestExpirationTimeMs);
    SafeParcelWriter.finishObjectHeader(dest, header);
  }
}
