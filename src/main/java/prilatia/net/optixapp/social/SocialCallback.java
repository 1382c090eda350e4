package prilatia.net.optixapp.social;

/**
 * Handed to a SocialAuthenticator by the screen that starts a social login.
 */
public interface SocialCallback {
}
