/*
 * Keeps app-wide flags, unread counters, check timestamps and per-venue, per-location, per-user
 * feed markers in one SharedPreferences file. An injected instance opens the file and runs a
 * migration from an older store. Most accessors are static, take a Context and reopen the same
 * file, so the instance and the static paths see the same values. Several features pair a writer
 * and a reader: the onboarding and wrong-location timestamps, the switching venue id and the
 * access-request pair. flush and flushOnlyUnreadCount each clear a fixed subset of keys.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.persistence.PersistenceMigration;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Every method reads and writes the same "prilatia.net.optixapp.lookstyle" file. The static
 * helpers reopen it from a Context. Writes use apply(), so they are visible in memory at once and
 * reach disk asynchronously.
 */
public class PersistenceUtil {
    /**
     * Used only as a key prefix: the full key appends "_venueId_locationId_userId", and a shorter
     * "_venueId" form is read as a fallback.
     */
    public static final String LAST_SEEN_FEED_DATE_AND_VENUE = "last_seen_feed_date_and_venue";
    /**
     * Holds epoch seconds, or -1 after a reset; any value of zero or less means "check now".
     */
    private static final String LAST_ACTIVE_ON_BOARDING_CHECK_TIME = "last_on_boarding_check_time";
    public static final String SELF_ON_BOARDING_FINISHED = "onBoarding_done";
    /**
     * Unlike SELF_ON_BOARDING_FINISHED, this flag reads as true when absent.
     */
    public static final String ACTIVE_ON_BOARDING_FINISHED = "active_onBoarding_done";
    private static final String ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "accepted_terms_and_conditions_version";
    public static final String UPDATED_MEMBER_STATUS = "updated_member_status";
    public static final String SWITCHING_VENUE_ID = "switching_venue_id";
    public static final String SILENT_MODE_PERMISSION = "control_silent_mode";
    public static final String WRONG_LOCATION_SWITCHER_CHECK_TIME = "wrong_location_switcher_check_time";
    public static final String REDUCE_ANIMATION = "reduce_animation";
    private static final String WIFI_SSID_LIST = "wifi_ssid_list";
    /**
     * Separate from the "onBoarding_done" flags; flush clears ONBOARDING_WELCOME_FINISHED but
     * leaves this one.
     */
    private static final String ONBOARDING_FINISHED = "ONBOARDING_FINISHED";
    private static final String ONBOARDING_WELCOME_FINISHED = "ONBOARDING_WELCOME_FINISHED";
    private static final String PREF_REGION_UUID = "venue_region_uuid";
    public static final String HAVE_SEEN_LATEST_FEED = "have_seen_latest_feed";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String CONTACT_PERMISSION_AGREED = "contact_permission_agreed";
    /**
     * The user id and venue id are stored as a single pair, so only the latest access request is
     * remembered.
     */
    public static final String ACCESS_REQUESTED_USER_ID = "access_requested_user_id";
    public static final String ACCESS_REQUESTED_VENUE_ID = "access_requested_venue_id";
    private static final String UNVERIFIED_PAYMENT_METHOD = "unverified_payment_method";
    private static final String UNREAD_INVOICES_COUNT = "unread_invoices_count";
    private static final String UNREAD_PLANS_COUNT = "unread_plans_count";
    private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
    /**
     * An int location id, with -1 returned by the getter when nothing is stored.
     */
    private static final String SELECTED_VENUE_LOCATION_ID = "prefs.selected_venue_location_id";

    private final SharedPreferences prefs;

    @Inject
    public PersistenceUtil(final PrilatiaApplication app) {
        // Uses the same file name as the static prefs(Context) helper, so values written either
        // way are shared.
        this.prefs = app.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);

        // Move values over from the old preference store
        PersistenceMigration.migratePrefs(app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE), prefs);
    }

    /**
     * Clears the unread counters, the "auth_" session keys, onboarding flags, the switching venue,
     * reduce-animation and contact-permission keys. It leaves the terms version, Firebase token,
     * selected location, Wi-Fi list, feed markers, silent-mode permission, access-request pair and
     * both check timestamps in place. Afterwards isActiveOnBoardingDone reads true and
     * getSwitchingVenueId reads -1 because of their defaults.
     */
    public void flush() {
        Editor edit = prefs.edit();
        edit.remove(UNREAD_CHAT_MESSAGE_COUNT);
        edit.remove(UNREAD_INVOICES_COUNT);
        edit.remove(UNREAD_PLANS_COUNT);
        // These literal keys have no constants in this class and are removed by name only.
        edit.remove("optix_organization_id");
        edit.remove("auth_userId");
        edit.remove("auth_firstname");
        edit.remove("auth_lastname");
        edit.remove("auth_typeId");
        edit.remove("auth_title");
        edit.remove("auth_city");
        edit.remove("auth_imagePath");
        edit.remove("auth_imageLgPath");
        edit.remove("auth_imageXLgPath");
        edit.remove("auth_phone");
        edit.remove("auth_company");
        edit.remove("auth_memberId");
        edit.remove("auth_memberStatus");
        edit.remove("auth_anonymity");
        edit.remove("auth_accessToken");
        edit.remove("auth_status");
        edit.remove("last_check_time");
        edit.remove(SELF_ON_BOARDING_FINISHED);
        edit.remove(ACTIVE_ON_BOARDING_FINISHED);
        edit.remove(UPDATED_MEMBER_STATUS);
        edit.remove(SWITCHING_VENUE_ID);
        edit.remove(REDUCE_ANIMATION);
        edit.remove(ONBOARDING_WELCOME_FINISHED);
        edit.remove(CONTACT_PERMISSION_AGREED);
        // All removals go through one editor, so they are applied together.
        edit.apply();
    }

    /**
     * Afterwards the unread getters fall back to 0.
     */
    public void flushOnlyUnreadCount() {
        Editor edit = prefs.edit();
        edit.remove(UNREAD_CHAT_MESSAGE_COUNT);
        edit.remove(UNREAD_INVOICES_COUNT);
        edit.remove(UNREAD_PLANS_COUNT);
        edit.apply();
    }

    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
    }

    public static void finishOnboardingWelcome(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_WELCOME_FINISHED, true).apply();
    }

    public static boolean isOnboardingWelcomeFinished(Context context) {
        return prefs(context).getBoolean(ONBOARDING_WELCOME_FINISHED, false);
    }

    public static void finishOnboarding(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
    }

    public static boolean isOnboardingFinished(Context context) {
        return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
    }

    public void setUnreadChatMessageCount(int unreadCount) {
        prefs.edit().putInt(UNREAD_CHAT_MESSAGE_COUNT, unreadCount).apply();
    }

    /**
     * Reads the chat count only; invoice and plan counts live under separate keys.
     */
    public int getUnreadMessageCount() {
        return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
    }

    public static void setUnverifiedPaymentMethod(Context context, boolean unverified) {
        prefs(context).edit().putBoolean(UNVERIFIED_PAYMENT_METHOD, unverified).apply();
    }

    public static boolean getUnverifiedPaymentMethod(Context context) {
        return prefs(context).getBoolean(UNVERIFIED_PAYMENT_METHOD, false);
    }

    /**
     * This key is only ever removed here, never read or written.
     */
    public static void clearVenueRegionUUID(final Context context) {
        prefs(context).edit().remove(PREF_REGION_UUID).apply();
    }

    public static void setUnreadPlansCount(Context c, int unreadPlansCount) {
        // Opens the same file as prefs(context), just without the helper.
        Editor editor = c.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putInt(UNREAD_PLANS_COUNT, unreadPlansCount);
        editor.apply();
    }

    public static int getUnreadPlansCount(Context c) {
        return c.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getInt(UNREAD_PLANS_COUNT, 0);
    }

    public static void setAcceptedTermsAndConditionsVersion(final Context context, String termsVersion) {
        prefs(context).edit().putString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, termsVersion).apply();
    }

    public static String getAcceptedTermsAndConditionsVersion(final Context context) {
        // Returns null until a version has been saved.
        return prefs(context).getString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, null);
    }

    /**
     * Keeps the stored selection if its id matches any location in the list; otherwise it selects
     * the first one. For example, stored id 5 with locations [3, 7] selects 3, and stored id 7 is
     * kept. An empty list throws before anything is written, even when an id is already stored.
     */
    public static void setDefaultVenueLocationIdIfNotSelectedByUser(final Context context, List<VenueLocation> venueLocations) throws IllegalStateException {
        if (prefs(context).contains(SELECTED_VENUE_LOCATION_ID)) {
            // The -1 default cannot apply here because contains() has just returned true.
            final int selectedVenueLocationId = prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
            for (VenueLocation location : venueLocations) {
                if (selectedVenueLocationId == location.locationId) return;
            }
        }
        if(venueLocations.isEmpty()) throw new IllegalStateException("Venue does not have any location.");
        // The list order decides the default, so the caller's first location wins.
        selectVenueLocationId(context, venueLocations.get(0).locationId);
    }

    public static void selectVenueLocationId(final Context context, int locationId) {
        prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, locationId).apply();
    }

    public static int getSelectedVenueLocationId(final Context context) {
        return prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
    }

    public static boolean isOnBoardingDone(final Context context){
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getBoolean(SELF_ON_BOARDING_FINISHED, false);
    }

    public static void setOnBoardingDone(final Context context, boolean done){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putBoolean(SELF_ON_BOARDING_FINISHED, done);
        editor.apply();
    }

    public static boolean isActiveOnBoardingDone(final Context context){
        // A missing flag counts as done, so the active onboarding check is opt-in via
        // setActiveOnBoardingDone(false).
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getBoolean(ACTIVE_ON_BOARDING_FINISHED, true);
    }

    public static void setActiveOnBoardingDone(final Context context, boolean done){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putBoolean(ACTIVE_ON_BOARDING_FINISHED, done);
        editor.apply();
    }

    /**
     * Returns true when no timestamp is stored or more than 6 hours (21600 s) have passed. With a
     * last value of 1000 and now at 22601, the gap of 21601 returns true; a gap of exactly 21600
     * returns false.
     */
    public static boolean shouldCheckOnBoardingRequirement(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        final long lastCheckTime = prefs.getLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);
        if (lastCheckTime > 0) {
            final Calendar calendar = AppUtil.getCalendarInstance(context);
            // Converted to seconds to match what setOnBoardingCancelTime stores.
            long currentTime =  calendar.getTimeInMillis() / 1000;
            if (currentTime - lastCheckTime > TimeUnit.HOURS.toSeconds(6)) return true;
        } else {
            return true;
        }
        return false;
    }

    public static void resetOnBoardingCheckTime(final Context context) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        // Writing -1 makes the next shouldCheckOnBoardingRequirement call return true.
        editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);
        editor.apply();
    }

    public static void setOnBoardingCancelTime(final Context context) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        final Calendar calendar = AppUtil.getCalendarInstance(context);
        // Stores the current time in seconds, which holds off the onboarding check for the next 6
        // hours.
        long currentTime =  calendar.getTimeInMillis() / 1000;
        editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, currentTime);
        editor.apply();
    }

    public static Set<String> getWifiSSIDList(final Context context){
        // Returns a new empty set when the key is absent; a set returned by getStringSet must not
        // be modified, per the SharedPreferences contract.
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getStringSet(WIFI_SSID_LIST, new HashSet<String>());
    }

    /**
     * A null list leaves the stored set untouched. Locations without wifiPresence are skipped, and
     * SSIDs repeated across locations collapse, so ["A","B"] and ["B"] store {A, B}. The new set
     * fully replaces the old one.
     */
    public static void setWifiSSIDList(final Context context, ArrayList<VenueLocation> venueLocations){
        if (venueLocations == null) return;
        Set<String> uniqueSSIDs = new HashSet<>();
        for (VenueLocation location : venueLocations) {
            if (location.wifiPresence == null) continue;
            for (String ssid: location.wifiPresence.getWifiList()) {
                uniqueSSIDs.add(ssid);
            }
        }
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putStringSet(WIFI_SSID_LIST, uniqueSSIDs);
        editor.apply();
    }

    public static boolean getUpdatedMemberStatus(final Context context){
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getBoolean(UPDATED_MEMBER_STATUS, false);
    }

    /**
     * This only ever sets true; the key is cleared only by flush.
     */
    public static void updatedMemberStatus(final Context context){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putBoolean(UPDATED_MEMBER_STATUS, true);
        editor.apply();
    }

    public static boolean isInMiddleOfSwitchingVenue(final Context context) {
        // The -1 default means "not switching"; any stored id of 0 or more counts as in progress.
        return getSwitchingVenueId(context) > -1;
    }

    public static int getSwitchingVenueId(final Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getInt(SWITCHING_VENUE_ID, -1);
    }

    public static void setSwitchingVenueId(final Context context, int switchingVenueId) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putInt(SWITCHING_VENUE_ID, switchingVenueId);
        editor.apply();
    }

    public static boolean getSilentModePermission(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        return prefs.getBoolean(SILENT_MODE_PERMISSION, false);
    }

    public static void setSilentModePermission(final Context context, boolean control) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putBoolean(SILENT_MODE_PERMISSION, control);
        editor.apply();
    }

    /**
     * Same pattern as the onboarding check, but with a 12-hour window (43200 s) and no reset
     * method.
     */
    public static boolean shouldCheckWrongLocationRequirement(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        final long lastCheckTime = prefs.getLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, -1);
        if (lastCheckTime > 0) {
            final Calendar calendar = AppUtil.getCalendarInstance(context);
            long currentTime =  calendar.getTimeInMillis() / 1000;
            if (currentTime - lastCheckTime > TimeUnit.HOURS.toSeconds(12)) return true;
        } else {
            return true;
        }

        return false;
    }

    public static void setWrongLocationSwitcherCheckTime(final Context context) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        final Calendar calendar = AppUtil.getCalendarInstance(context);
        // Seconds, to match the comparison in shouldCheckWrongLocationRequirement.
        long currentTime =  calendar.getTimeInMillis() / 1000;
        editor.putLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, currentTime);
        editor.apply();
    }

    /**
     * No setter exists in this class; flush removes the key, which returns it to false.
     */
    public static boolean getReduceAnimationSetting(Context c) {
        return c.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getBoolean(REDUCE_ANIMATION, false);
    }

    /**
     * For venue 12, location 3 and user 7, the key is "last_seen_feed_date_and_venue_12_3_7". If
     * that key reads 0 (absent or stored as 0), the venue-wide "last_seen_feed_date_and_venue_12"
     * value is returned instead, and 0 if that is also missing.
     */
    public static Long getLastSeenFeedDateForLocation(final Context context, int venueId, int locationId){
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        String venueFeedKey = PersistenceUtil.LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId + "_"+ locationId + "_" + APIAuthService.getUserId(context);
        if(prefs.getLong(venueFeedKey, 0) == 0) {
            return prefs.getLong(PersistenceUtil.LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId, 0);
        }
        return prefs.getLong(venueFeedKey, 0);
    }

    public static void setLastSeenFeedDateForLocation(final Context context, long lastSeenDate, int venueId, int locationId){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        // Writes only the per-location, per-user key; the venue-wide fallback key is never written
        // here.
        String venueFeedKey = PersistenceUtil.LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId + "_"+ locationId + "_" + APIAuthService.getUserId(context);
        editor.putLong(venueFeedKey, lastSeenDate);
        editor.apply();
    }

    public static boolean getHaveSeenLatestFeed(final Context context, int venueId, int locationId){
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        String key = PersistenceUtil.HAVE_SEEN_LATEST_FEED + "_" + venueId + "_"+ locationId + "_" + APIAuthService.getUserId(context);
        // Defaults to true, so a location/user pair with no record counts as having seen the
        // latest feed.
        return prefs.getBoolean(key, true);
    }

    public static void setHaveSeenLatestFeed(final Context context, int venueId,int locationId, boolean haveSeen) {
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        String key = PersistenceUtil.HAVE_SEEN_LATEST_FEED + "_" + venueId + "_"+ locationId + "_" + APIAuthService.getUserId(context);
        editor.putBoolean(key, haveSeen);
        editor.apply();
    }

    public static void setFireBaseToken(Context context, String token){
        // A null or empty token is ignored, so the previously saved token stays.
        if(token!=null && !token.equals("")) {
            prefs(context).edit().putString(FIREBASE_TOKEN, token).apply();
        }
    }

    public static String getFireBaseToken(final Context context){
        // Returns an empty string when no token has been saved.
        return prefs(context).getString(FIREBASE_TOKEN, "");
    }

    public static boolean getContactPermissionAgreed(final Context context){
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getBoolean(CONTACT_PERMISSION_AGREED, false);
    }

    public static void setContactPermissionAgreed(final Context context, boolean agreed){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putBoolean(CONTACT_PERMISSION_AGREED, agreed);
        editor.apply();
    }
    /**
     * True only when both ids match the saved pair. After setAccessRequestedInfo(ctx, 4, 9), a
     * call with (4, 9) is true and one with (4, 10) is false. With nothing saved, only (-1, -1)
     * matches.
     */
    public static boolean isAccessRequested(final Context context, final int venueId, final int userId){
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE);
        final int savedVenueId = prefs.getInt(ACCESS_REQUESTED_VENUE_ID, -1);
        final int savedUserId = prefs.getInt(ACCESS_REQUESTED_USER_ID, -1);
        return savedVenueId == venueId && savedUserId == userId;
    }
    /**
     * Overwrites any earlier pair, and both values go through one editor so they are applied
     * together.
     */
    public static void setAccessRequestedInfo(final Context context, final int venueId, final int userId){
        Editor editor = context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).edit();
        editor.putInt(ACCESS_REQUESTED_VENUE_ID, venueId);
        editor.putInt(ACCESS_REQUESTED_USER_ID, userId);
        editor.apply();
    }
}
