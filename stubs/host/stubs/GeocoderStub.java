// Stand-in for the device's geocoding service (used by Activities/GuardianActivity through
// android.location.Geocoder). Robolectric's own Geocoder shadow keeps its answers per instance, so
// no address can be set up for a Geocoder the app makes itself; this shadow answers every Geocoder
// from the places added here. Registered for all tests in src/test/resources/robolectric.properties.
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStub {
    /** How far (degrees, about 100 m) a point may lie from a place and still get its address. */
    private static final double NEAR = 0.001;
    private static final List<Address> places = new ArrayList<>();

    /** Adds a place whose address has these lines. */
    public static synchronized void place(double lat, double lon, String... lines) {
        Address a = new Address(Locale.GERMANY);
        a.setLatitude(lat);
        a.setLongitude(lon);
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        places.add(a);
    }

    /** Forgets all places. */
    public static synchronized void reset() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The places near the point (at most maxResults), nearest first; an empty list when none is. */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        synchronized (GeocoderStub.class) {
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) throw new IllegalArgumentException("invalid point");
            List<Address> near = new ArrayList<>();
            for (Address a : places) {
                if (Math.abs(a.getLatitude() - lat) <= NEAR && Math.abs(a.getLongitude() - lon) <= NEAR) near.add(a);
            }
            near.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
            return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
        }
    }

    private static double distance(Address a, double lat, double lon) {
        return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
    }
}
