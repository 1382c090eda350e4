/*
 * Builds the screen from one button whose click listener comes from a FacebookAuthenticator, with
 * this activity as both its host and its callback.
 */
package prilatia.net.optixapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.social.FacebookAuthenticator;
import prilatia.net.optixapp.social.SocialCallback;

/**
 * The launcher: one button that starts Facebook sign-in for the app's current venue.
 */
public class LoginActivity extends Activity implements SocialCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button facebookButton = new Button(this);
        facebookButton.setText("Sign in with Facebook");
        // Passes the shared repository rather than a venue id, so a venue set after the screen
        // starts still decides the sign-in address.
        facebookButton.setOnClickListener(new FacebookAuthenticator(this, this)
                .loginClickListener(((PrilatiaApplication) getApplication()).getVenueRepository()));
        setContentView(facebookButton);
    }
}
