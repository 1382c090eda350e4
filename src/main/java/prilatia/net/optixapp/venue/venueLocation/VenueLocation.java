/*
 * Plain data for one venue location: a public id and, when the location has networks, a holder of
 * their SSIDs. The tests leave wifiPresence null for a location with none.
 */
package prilatia.net.optixapp.venue.venueLocation;

import java.util.List;

public class VenueLocation {
    public int locationId;
    public WifiPresence wifiPresence;

    public static class WifiPresence {
        private final List<String> wifiList;

        public WifiPresence(List<String> wifiList) {
            this.wifiList = wifiList;
        }

        /**
         * The SSIDs of this location's Wi-Fi networks.
         */
        public List<String> getWifiList() {
            return wifiList;
        }
    }
}
