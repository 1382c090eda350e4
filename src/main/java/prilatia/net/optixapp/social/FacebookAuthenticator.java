/*
 * Builds the click handler for Facebook sign-in. On each click it picks a backend social-login URL
 * based on the venue repository and opens LoginSsoV2Activity, passing that URL as an Intent extra.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import prilatia.net.optixapp.login.LoginSsoV2Activity;
import prilatia.net.optixapp.venue.VenueRepository;

public class FacebookAuthenticator extends SocialAuthenticator {

    public FacebookAuthenticator(Activity activity, SocialCallback callback) {
        super(activity, callback);
    }

    /**
     * The repository is read inside onClick rather than when the listener is built, so a venue
     * change after the listener is created still affects the URL.
     */
    public View.OnClickListener loginClickListener(final VenueRepository venueRepository) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;

                // Container and network logins always use the fixed state venue 17225
                if(venueRepository.isOptixContainer()) {
                    url = "https://auth-backend.example/api/auth/web/anonsocial?state=17225:facebookV2";
                } else if (venueRepository.isNetwork()) {
                    url = "https://auth-backend.example/api/auth/web/social?state=17225:facebookV2";
                } else {
                    // A plain venue puts its own id before the ":facebookV2" suffix, so venue 42
                    // yields state "42:facebookV2"; the container check runs first and wins if
                    // both flags are set.
                    url = "https://auth-backend.example/api/auth/web/social?state=" + venueRepository.getVenueId() + ":facebookV2";
                }

                Intent loginFacebookIntent = new Intent(activity, LoginSsoV2Activity.class);
                // The login activity gets the chosen URL under the "url" extra.
                loginFacebookIntent.putExtra("url", url);
                activity.startActivity(loginFacebookIntent);
            }
        };
    }
}
