/*
 * Holds session settings as public fields that other classes read directly. Each setter writes its
 * field, then stores the same value in the private "prefs" SharedPreferences file under its own
 * key and saves through Prefs.save. AchievementManager, for example, reads firstLaunchDate,
 * lastAchievementCheckDate and startOfWeek from here. The constructor sets nothing beyond the
 * field initializers, and no method here reads stored values back into the fields. The segment
 * flags take a different write path: they are saved as one joined string through MediaHelper.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.common.Prefs;

public class PrefStore {

    /**
     * A Calendar day-of-week value, used both with setFirstDayOfWeek and as the target of
     * set(DAY_OF_WEEK) in the weekly achievement scans.
     */
    public int startOfWeek;
    public float debugTime;
    public int userStatus;
    public byte assignedSegment;
    public boolean fbAutoDisplay = false;
    public String facebookId;
    public long firstLaunchDate;
    public boolean trackingWasRequested;
    public boolean flagEnabled = true;
    public String hashedAppId;
    public Location location;
    public boolean initialized;
    /**
     * -1 means no check yet, and collectDailyAchievements then starts from firstLaunchDate.
     */
    public long lastAchievementCheckDate;
    public long lastSyncDate;
    public String sessionKey;
    /**
     * These defaults are what DelayedRankingRefresh compares against before reloading a screen.
     */
    public int rankingMode = 2;
    public byte rankingType = 3;
    public long pendingTime = 0;
    public long resumeTime = 0;
    public long lastEventCheckDate;
    public String userToken;
    public String promoUrl;
    public int homeBannerType;
    public byte nextSegmentStatus;
    public String lastDataLog;
    /**
     * Must be set before use: hasSegment reads its length, and setSegmentFlag6 needs at least
     * seven entries.
     */
    public int[] segments;

    public PrefStore() {
    }

    /**
     * Reads straight from storage rather than from a field. The key ends with the type, so type 3
     * reads "user_been_in_ranking_3", and an absent key gives false.
     */
    public boolean isUserInRanking(Context context, byte type) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getBoolean("user_been_in_ranking_" + type, false);
    }

    /**
     * Unlike every other setter here, it keeps no field and passes false to Prefs.save.
     */
    public void setAnalyticsEnabled(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("analytics_enabled_by_user", b);
        Prefs.save(ed, false);
    }

    public void setFbAutoDisplay(Context context, boolean val) {
        fbAutoDisplay = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("afbd", val);
        Prefs.save(ed, true);
    }

    /**
     * The byte is widened to an int for storage, so a negative byte is stored as a negative int;
     * setNextSegmentStatus and setRankingType store theirs the same way.
     */
    public void setAssignedSegment(Context context, byte val) {
        assignedSegment = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("ass", val);
        Prefs.save(ed, true);
    }

    public void setDebugTime(Context context, float val) {
        debugTime = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putFloat("dbgmt", val);
        Prefs.save(ed, true);
    }

    public void setFacebookId(Context context, String val) {
        facebookId = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("fbid", val);
        Prefs.save(ed, true);
    }

    /**
     * Every periodic achievement scan starts from this date, so changing it changes which days are
     * rechecked.
     */
    public void setFirstLaunchDate(Context context, long val) {
        firstLaunchDate = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("fld", val);
        Prefs.save(ed, true);
    }

    public void setHashedAppId(Context context, String val) {
        hashedAppId = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("haid", val);
        Prefs.save(ed, true);
    }

    public void setHomeBannerType(Context context, int val) {
        homeBannerType = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("hsbt", val);
        Prefs.save(ed, true);
    }

    public void setInitialized(Context context, boolean val) {
        initialized = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("is", val);
        Prefs.save(ed, true);
    }

    /**
     * checkAchievements passes the start of today here, so the stored value is normally a midnight
     * timestamp.
     */
    public void setLastAchievementCheckDate(Context context, long val) {
        lastAchievementCheckDate = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("lacd", val);
        Prefs.save(ed, true);
    }

    /**
     * Builds "date#count#debugTime": a count of 12 and 1.5 give the formatted date followed by
     * "#12#1.5". The debugTime parameter shadows the field, which stays unchanged, and lastDataLog
     * is set only after the save.
     */
    public void saveDebugLog(Context context, int count, float debugTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(ImageMath.formatDate(System.currentTimeMillis())).append('#').append(count).append('#').append(debugTime);
        String log = sb.toString();
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("lddc", log);
        Prefs.save(ed, true);
        lastDataLog = sb.toString();
    }

    public void setLastEventCheckDate(Context context, long val) {
        lastEventCheckDate = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("lecd", val);
        Prefs.save(ed, true);
    }

    public void setLastSyncDate(Context context, long val) {
        lastSyncDate = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("llsd", val);
        Prefs.save(ed, true);
    }

    public void setNextSegmentStatus(Context context, byte val) {
        nextSegmentStatus = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("nss", val);
        Prefs.save(ed, true);
    }

    public void setPromoUrl(Context context, String val) {
        promoUrl = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("ppu", val);
        Prefs.save(ed, true);
    }

    public void setUserToken(Context context, String val) {
        userToken = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("put", val);
        Prefs.save(ed, true);
    }

    /**
     * DelayedRankingRefresh compares this in-memory field with its own type before it reloads a
     * screen.
     */
    public void setRankingType(Context context, byte i) {
        rankingType = i;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("ranking_type", i);
        Prefs.save(ed, true);
    }

    /**
     * Changing this shifts how the weekly achievement scans align and number their weeks.
     */
    public void setStartOfWeek(Context context, int val) {
        startOfWeek = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("sows", val);
        Prefs.save(ed, true);
    }

    public void setUserStatus(Context context, int val) {
        userStatus = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("uss", val);
        Prefs.save(ed, true);
    }

    public void setTrackingWasRequested(Context context, boolean val) {
        trackingWasRequested = val;
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("twr", val);
        Prefs.save(ed, true);
    }

    /**
     * Only an entry equal to 1 counts; other non-zero values do not.
     */
    public boolean hasSegment() {
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes one slot, then saves the whole array joined as text through MediaHelper instead of
     * the editor the other setters use.
     */
    public void setSegmentFlag0(Context context, boolean b) {
        segments[0] = b ? 1 : 0;
        MediaHelper.saveSegmentString(context, ImageMath.joinInts(segments));
    }

    public void setSegmentFlag6(Context context, boolean b) {
        segments[6] = b ? 1 : 0;
        MediaHelper.saveSegmentString(context, ImageMath.joinInts(segments));
    }

    public void setSegmentFlag4(Context context, boolean b) {
        segments[4] = b ? 1 : 0;
        MediaHelper.saveSegmentString(context, ImageMath.joinInts(segments));
    }

    public boolean isHomeBannerShown() {
        // Only type 1 counts as shown.
        return homeBannerType == 1;
    }

    public boolean isRankingActive() {
        // Every status except 2 counts as active, including 0 for a field never set.
        return userStatus != 2;
    }

    /**
     * Metric units go with user status 1; status 2 (the imperial locales) shows miles.
     */
    public boolean isMetric() {
        // Delegates to isRankingActive, so it is true for every status except 2, including an
        // unset 0.
        return isRankingActive();
    }
}
