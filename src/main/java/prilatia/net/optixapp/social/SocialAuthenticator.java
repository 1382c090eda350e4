/*
 * Base for sign-in helpers: keeps the screen that started the login and the callback it handed
 * over.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;

public abstract class SocialAuthenticator {
    protected final Activity activity;
    protected final SocialCallback callback;

    public SocialAuthenticator(Activity activity, SocialCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
