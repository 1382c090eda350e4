package prilatia.net.optixapp;

import android.app.Application;

import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Creates the app's one PersistenceUtil, which moves the old preference store at start, and its
 * one VenueRepository, and hands both to the app's screens.
 */
public class PrilatiaApplication extends Application {
    private PersistenceUtil persistenceUtil;
    private VenueRepository venueRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        persistenceUtil = new PersistenceUtil(this);
        venueRepository = new VenueRepository();
    }

    public PersistenceUtil getPersistenceUtil() {
        return persistenceUtil;
    }

    public VenueRepository getVenueRepository() {
        return venueRepository;
    }
}
