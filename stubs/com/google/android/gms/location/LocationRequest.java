// Stand-in for Google Play services location: how often updates are wanted and how precise.
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setPriority(int value) { priority = value; return this; }

    public long getInterval() { return interval; }
    public long getFastestInterval() { return fastestInterval; }
    public int getPriority() { return priority; }
}
