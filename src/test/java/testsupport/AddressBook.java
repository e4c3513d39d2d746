/*
 * A Robolectric shadow of Geocoder whose lookups answer from one static list that tests fill with
 * add and empty with clear. Every Geocoder shares that list, and it keeps its addresses across
 * tests until clear is called. Both name lookups go through byName, and coordinate lookups order
 * the list by distance.
 */
package testsupport;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Test shadow of Geocoder (use with @Config(shadows = AddressBook.class)): on SDK 35 the synchronous lookups
 * go to the location service, which Robolectric lacks; here both answer from the addresses a test adds.
 */
@Implements(Geocoder.class)
public class AddressBook {
    private static final List<Address> ADDRESSES = new ArrayList<>();
    /** Whether the last lookup by name, not counting the listener form, ran on the main thread. */
    public static volatile boolean lookedUpOnMainThread;

    public static void clear() {
        ADDRESSES.clear();
    }

    public static void add(String street, String number, String zip, String city, double latitude, double longitude) {
        Address a = new Address(Locale.GERMANY);
        a.setThoroughfare(street);
        a.setFeatureName(number);
        a.setPostalCode(zip);
        a.setLocality(city);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        // The address line reads e.g. "Torstraße 1, 10119 Berlin", a text that byName's full match
        // accepts.
        a.setAddressLine(0, street + " " + number + ", " + zip + " " + city);
        ADDRESSES.add(a);
    }

    /** Addresses whose street, number, zip and city all occur in the query, or whose street begins with it. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Set on every blocking call before the search, so it reflects only the latest one.
        lookedUpOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        return byName(name, maxResults);
    }

    private static List<Address> byName(String name, int maxResults) {
        // && binds tighter than ||, so an address matches by street prefix alone, as "Tor" for
        // Torstraße, or when "street number", zip and city all occur in the query. Results keep
        // the order of adding, and a negative maxResults makes limit throw.
        return ADDRESSES.stream().filter(a -> a.getThoroughfare().startsWith(name) || name.contains(a.getThoroughfare() + " " + a.getFeatureName())
                && name.contains(a.getPostalCode()) && name.contains(a.getLocality())).limit(maxResults).collect(Collectors.toList());
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called at once, on the caller's thread.
        listener.onGeocode(byName(name, maxResults));
    }

    /** The nearest addresses first; an empty book stands for a device whose geocoder service can't be reached. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (ADDRESSES.isEmpty()) throw new IOException("Service not Available");
        // Distance is taken straight in degrees with hypot, which is enough to order nearby points
        // but is not a distance in metres.
        return ADDRESSES.stream().sorted(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)))
                .limit(maxResults).collect(Collectors.toList());
    }
}
