/*
 * Checks that a click on the launcher's button opens LoginSsoV2Activity with an address built from
 * whatever venue the repository holds at click time. It reuses RunApp's helpers to start
 * activities and read their content views.
 */
package prilatia.net.optixapp.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.RunApp;
import prilatia.net.optixapp.venue.VenueRepository;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void facebookButtonOpensSignInForTheVenueAtClickTime() throws Exception {
        Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VenueRepository venues = ((PrilatiaApplication) launcher.getApplication()).getVenueRepository();

        venues.setVenue(42, false, false);
        assertEquals("https://auth-backend.example/api/auth/web/social?state=42:facebookV2", clickAndLoad(launcher));
        venues.setVenue(7, true, false);
        // With the container flag set, the path switches to anonsocial and the state no longer
        // carries the venue id 7.
        assertEquals("https://auth-backend.example/api/auth/web/anonsocial?state=17225:facebookV2", clickAndLoad(launcher));
        venues.setVenue(7, false, true);
        // The network flag alone keeps the social path but gives the same state as the container
        // case.
        assertEquals("https://auth-backend.example/api/auth/web/social?state=17225:facebookV2", clickAndLoad(launcher));
    }

    /**
     * Clicks the button, launches the activity the click queued and returns the address its web
     * view loaded.
     */
    private static String clickAndLoad(Activity launcher) throws Exception {
        RunApp.content(launcher).performClick();
        Activity screen = RunApp.start(shadowOf(launcher).getNextStartedActivity());
        assertEquals(LoginSsoV2Activity.class, screen.getClass());
        return shadowOf((WebView) RunApp.content(screen)).getLastLoadedUrl();
    }
}
