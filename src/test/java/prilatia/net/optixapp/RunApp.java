package prilatia.net.optixapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.login.LoginActivity;

/**
 * Starts the app under Robolectric as the Android host, sets the venue given by -Dvenue.id,
 * -Dvenue.container and -Dvenue.network, clicks the launcher's button and starts the screen that
 * the click asked for. Surefire's default includes skip it: run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        PrilatiaApplication app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
        // Without an APK Robolectric registers no intent filters, so the manifest's launcher is named here
        Activity launcher = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class));
        app.getVenueRepository().setVenue(Integer.getInteger("venue.id", app.getVenueRepository().getVenueId()),
                Boolean.getBoolean("venue.container"), Boolean.getBoolean("venue.network"));
        Button button = (Button) content(launcher);
        button.performClick();
        Activity screen = start(shadowOf(launcher).getNextStartedActivity());
        System.out.println("button: " + button.getText());
        System.out.println("started: " + screen.getClass().getName());
        System.out.println("loaded: " + shadowOf((android.webkit.WebView) content(screen)).getLastLoadedUrl());
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view that the activity set as its content. */
    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
