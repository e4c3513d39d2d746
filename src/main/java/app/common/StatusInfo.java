/*
 * Write side only: writeToParcel lays out the four fields as a safe-parcel object, and
 * StatusCreator behind CREATOR reads them back, so its field numbers must match the ones used
 * here. Instances cannot change once built.
 */
package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A status as a safe-parcel object: version code, status code, pending intent and message in
 * fields 1 to 4, read back by {@link StatusCreator}.
 */
public final class StatusInfo implements Parcelable {

  /**
   * Parcelable code finds this static field by its name to rebuild instances, so it must stay
   * public and named CREATOR.
   */
  @SuppressWarnings("unchecked")
  public static final Parcelable.Creator<StatusInfo> CREATOR = new StatusCreator();

  private final int versionCode;
  private final int statusCode;
  private final PendingIntent pendingIntent;
  private final String statusMessage;

  public StatusInfo(int versionCode, int statusCode, PendingIntent pendingIntent, String statusMessage) {
    this.versionCode = versionCode;
    this.statusCode = statusCode;
    this.pendingIntent = pendingIntent;
    this.statusMessage = statusMessage;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  public String getStatusMessage() {
    return statusMessage;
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
    SafeParcelWriter.writeInt(dest, 1, versionCode);
    SafeParcelWriter.writeInt(dest, 2, statusCode);
    // flags go on to the pending intent's own writeToParcel; false leaves a null intent out of the
    // parcel, and field 4 leaves out a null message the same way.
    SafeParcelWriter.writeParcelable(dest, 3, pendingIntent, flags, false);
    SafeParcelWriter.writeString(dest, 4, statusMessage, false);
    SafeParcelWriter.finishObjectHeader(dest, header);
  }
}
