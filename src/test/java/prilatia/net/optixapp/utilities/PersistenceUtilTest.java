/*
 * Exercises PersistenceUtil and the start-up migration under Robolectric. Some values are read
 * back through PersistenceUtil and others straight from the "prilatia.net.optixapp.lookstyle"
 * store, where tests also write raw keys to set up a signed-in user or an old check time. Calling
 * app.onCreate() again builds a fresh PersistenceUtil, which moves the "PRILATIA_PREFS" store.
 * Robolectric gives each test its own application and empty stores.
 */
package prilatia.net.optixapp.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

@RunWith(RobolectricTestRunner.class)
public class PersistenceUtilTest {
    private final PrilatiaApplication app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
    /**
     * PersistenceUtil and APIAuthService.getUserId both read this store, so raw writes here set up
     * the cases.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);

    /**
     * With no SSIDs, wifiPresence stays null, the case that location(2) covers in the SSID test.
     */
    private static VenueLocation location(int id, String... ssids) {
        VenueLocation location = new VenueLocation();
        location.locationId = id;
        if (ssids.length > 0) location.wifiPresence = new VenueLocation.WifiPresence(Arrays.asList(ssids));
        return location;
    }

    @Test
    public void startMovesTheOldStoreIntoTheNewOneAndEmptiesIt() {
        SharedPreferences old = app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE);
        // Seeds one value of each type the migration copies, so every branch of migratePrefs is
        // taken.
        old.edit().putBoolean("ONBOARDING_FINISHED", true).putInt("unread_plans_count", 3).putLong("l", 5L)
                .putFloat("f", 1.5f).putString("firebase_token", "tok")
                .putStringSet("wifi_ssid_list", new HashSet<>(Arrays.asList("a", "b"))).apply();

        // Runs onCreate a second time, so a new PersistenceUtil moves the data seeded above.
        app.onCreate();

        assertTrue(PersistenceUtil.isOnboardingFinished(app));
        assertEquals(3, PersistenceUtil.getUnreadPlansCount(app));
        assertEquals(5L, prefs.getLong("l", 0));
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertEquals("tok", PersistenceUtil.getFireBaseToken(app));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), PersistenceUtil.getWifiSSIDList(app));
        assertTrue(old.getAll().isEmpty());
    }

    @Test
    public void flushClearsUserDataAndKeepsTheRest() {
        PersistenceUtil persistenceUtil = app.getPersistenceUtil();
        // Raw writes put a signed-in session in place: user id 45, a first name and an unread
        // invoice count of 2.
        prefs.edit().putInt("auth_userId", 45).putString("auth_firstname", "Ann").putInt("unread_invoices_count", 2).apply();
        persistenceUtil.setUnreadChatMessageCount(4);
        PersistenceUtil.setUnreadPlansCount(app, 3);

        // Zeroes the chat, plan and invoice counts but keeps the user id, so the user is still
        // signed in afterwards.
        persistenceUtil.flushOnlyUnreadCount();
        assertEquals(0, persistenceUtil.getUnreadMessageCount());
        assertEquals(0, PersistenceUtil.getUnreadPlansCount(app));
        assertFalse(prefs.contains("unread_invoices_count"));
        assertEquals(45, APIAuthService.getUserId(app));

        // Gives every setting a non-default value, so the asserts after flush show which ones it
        // wipes and which it keeps.
        PersistenceUtil.setOnBoardingDone(app, true);
        PersistenceUtil.setActiveOnBoardingDone(app, false);
        PersistenceUtil.updatedMemberStatus(app);
        PersistenceUtil.setSwitchingVenueId(app, 5);
        PersistenceUtil.finishOnboardingWelcome(app);
        PersistenceUtil.setContactPermissionAgreed(app, true);
        prefs.edit().putBoolean(PersistenceUtil.REDUCE_ANIMATION, true).apply();
        PersistenceUtil.finishOnboarding(app);
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, "v2");
        PersistenceUtil.setFireBaseToken(app, "tok");
        PersistenceUtil.selectVenueLocationId(app, 3);
        PersistenceUtil.setSilentModePermission(app, true);
        PersistenceUtil.setAccessRequestedInfo(app, 12, 45);
        PersistenceUtil.setWifiSSIDList(app, new ArrayList<>(Collections.singletonList(location(1, "a"))));
        persistenceUtil.setUnreadChatMessageCount(4);

        // Afterwards the user id reads -1 and the name is gone. The onboarding-done,
        // member-status, switching, welcome, contact and reduce-animation flags read false, while
        // active onboarding reads true.
        persistenceUtil.flush();

        assertEquals(0, persistenceUtil.getUnreadMessageCount());
        assertEquals(-1, APIAuthService.getUserId(app));
        assertFalse(prefs.contains("auth_firstname"));
        assertFalse(PersistenceUtil.isOnBoardingDone(app));
        assertTrue(PersistenceUtil.isActiveOnBoardingDone(app));
        assertFalse(PersistenceUtil.getUpdatedMemberStatus(app));
        assertFalse(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
        assertFalse(PersistenceUtil.isOnboardingWelcomeFinished(app));
        assertFalse(PersistenceUtil.getContactPermissionAgreed(app));
        assertFalse(PersistenceUtil.getReduceAnimationSetting(app));
        // Onboarding finished, the terms version, the token, the selected location, silent mode,
        // the access request and the SSID list all survive flush.
        assertTrue(PersistenceUtil.isOnboardingFinished(app));
        assertEquals("v2", PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));
        assertEquals("tok", PersistenceUtil.getFireBaseToken(app));
        assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));
        assertTrue(PersistenceUtil.getSilentModePermission(app));
        assertTrue(PersistenceUtil.isAccessRequested(app, 12, 45));
        assertEquals(Collections.singleton("a"), PersistenceUtil.getWifiSSIDList(app));
    }

    @Test
    public void reduceAnimationReadsTheStoredSetting() {
        // Both values are written raw, which shows the getter returns the stored flag either way
        // rather than a fixed answer.
        prefs.edit().putBoolean(PersistenceUtil.REDUCE_ANIMATION, false).apply();
        assertFalse(PersistenceUtil.getReduceAnimationSetting(app));
        prefs.edit().putBoolean(PersistenceUtil.REDUCE_ANIMATION, true).apply();
        assertTrue(PersistenceUtil.getReduceAnimationSetting(app));
    }

    @Test
    public void checksAreDueWhenNeverCheckedAfterResetAndOnceTheWindowHasPassed() {
        // Stored check times are in seconds, so the raw times below are built from this value.
        long now = System.currentTimeMillis() / 1000;

        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        // Cancelling records the current time, so no check is due; resetting makes the check due
        // again straight away.
        PersistenceUtil.setOnBoardingCancelTime(app);
        assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        PersistenceUtil.resetOnBoardingCheckTime(app);
        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        // The window is six hours, 21600 seconds: a time 21540 seconds ago is inside it and not
        // due, while one 21601 seconds ago is past it and due.
        prefs.edit().putLong("last_on_boarding_check_time", now - 6 * 3600 + 60).apply();
        assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        prefs.edit().putLong("last_on_boarding_check_time", now - 6 * 3600 - 1).apply();
        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));

        // The wrong-location check works the same way with a twelve-hour window of 43200 seconds,
        // probed at 43140 and 43201 seconds ago.
        assertTrue(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
        PersistenceUtil.setWrongLocationSwitcherCheckTime(app);
        assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
        prefs.edit().putLong(PersistenceUtil.WRONG_LOCATION_SWITCHER_CHECK_TIME, now - 12 * 3600 + 60).apply();
        assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
        prefs.edit().putLong(PersistenceUtil.WRONG_LOCATION_SWITCHER_CHECK_TIME, now - 12 * 3600 - 1).apply();
        assertTrue(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
    }

    @Test
    public void venueLocationSelectionKeepsAValidIdAndReplacesAStaleOne() {
        PersistenceUtil.selectVenueLocationId(app, 7);
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, Arrays.asList(location(3), location(7)));
        assertEquals(7, PersistenceUtil.getSelectedVenueLocationId(app));

        // 5 matches neither location, so the stale choice is replaced, here with 3.
        PersistenceUtil.selectVenueLocationId(app, 5);
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, Arrays.asList(location(3), location(7)));
        assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));
    }

    @Test(expected = IllegalStateException.class)
    public void venueLocationSelectionThrowsForNoLocations() {
        // With no location to fall back on, the call throws instead of storing an id.
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, Collections.<VenueLocation>emptyList());
    }

    @Test
    public void wifiListJoinsTheSsidsOfAllLocations() {
        // The SSIDs of all locations join into one set: the duplicate "b" appears once, and
        // location 2, with no Wi-Fi, adds nothing.
        PersistenceUtil.setWifiSSIDList(app, new ArrayList<>(Arrays.asList(location(1, "a", "b"), location(2), location(3, "b", "c"))));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), PersistenceUtil.getWifiSSIDList(app));

        // A null list leaves the stored set as it was.
        PersistenceUtil.setWifiSSIDList(app, null);
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), PersistenceUtil.getWifiSSIDList(app));
    }

    @Test
    public void feedStateIsKeptPerVenueLocationAndUser() {
        // User 45 is signed in, and 7 is stored raw under the "_12" key. Reads fall back to it
        // when no date exists for that exact location and user, as location 4 shows below.
        prefs.edit().putInt("auth_userId", 45).putLong(PersistenceUtil.LAST_SEEN_FEED_DATE_AND_VENUE + "_12", 7).apply();
        PersistenceUtil.setLastSeenFeedDateForLocation(app, 100, 12, 3);
        PersistenceUtil.setHaveSeenLatestFeed(app, 12, 3, false);
        assertEquals(100L, (long) PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 3));
        assertEquals(7L, (long) PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 4));
        assertFalse(PersistenceUtil.getHaveSeenLatestFeed(app, 12, 3));

        // Changing the stored user to 46 hides user 45's date and seen flag: the date falls back
        // to 7 and the flag reads true.
        prefs.edit().putInt("auth_userId", 46).apply();
        assertEquals(7L, (long) PersistenceUtil.getLastSeenFeedDateForLocation(app, 12, 3));
        assertTrue(PersistenceUtil.getHaveSeenLatestFeed(app, 12, 3));
    }

    @Test
    public void accessRequestTokenAndSwitchingVenue() {
        // Only the latest request is kept, and it matches only when both values agree.
        PersistenceUtil.setAccessRequestedInfo(app, 12, 45);
        PersistenceUtil.setAccessRequestedInfo(app, 13, 46);
        assertTrue(PersistenceUtil.isAccessRequested(app, 13, 46));
        assertFalse(PersistenceUtil.isAccessRequested(app, 12, 45));
        assertFalse(PersistenceUtil.isAccessRequested(app, 13, 45));

        PersistenceUtil.setFireBaseToken(app, "tok");
        // An empty token does not overwrite the stored one.
        PersistenceUtil.setFireBaseToken(app, "");
        assertEquals("tok", PersistenceUtil.getFireBaseToken(app));

        // -1 means no switch is set; 0 counts as a real venue id, so storing it still marks a
        // switch in progress.
        assertEquals(-1, PersistenceUtil.getSwitchingVenueId(app));
        PersistenceUtil.setSwitchingVenueId(app, 0);
        assertTrue(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
        assertEquals(0, PersistenceUtil.getSwitchingVenueId(app));
    }
}
