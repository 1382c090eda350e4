package prilatia.net.optixapp.venue;

/**
 * The current venue. It changes when a venue is loaded, so readers ask it each time.
 */
public class VenueRepository {
    private int venueId = -1;
    private boolean optixContainer;
    private boolean network;

    public void setVenue(int venueId, boolean optixContainer, boolean network) {
        this.venueId = venueId;
        this.optixContainer = optixContainer;
        this.network = network;
    }

    public int getVenueId() {
        return venueId;
    }

    public boolean isOptixContainer() {
        return optixContainer;
    }

    public boolean isNetwork() {
        return network;
    }
}
