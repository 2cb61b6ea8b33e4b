/*
 * Static helpers for the app. They cover SQLite reads and writes on the users, daily_steps,
 * hourly_steps, goals, events and achievement_records tables, labels for dates, durations and
 * numbers, drawable, color and theme lookups, a binary patch applier, two pieces of 2D barcode
 * encoding, and a check of a component graph. Helpers that open the database get it through
 * DatabaseManager.getInstance().acquire() and call release() once before returning. insertEvent
 * and bindAchievementRecord instead use a database or statement passed in by their caller. Static
 * fields cache a number format, a data component and four typefaces on first use. Several helpers
 * read MediaHelper.session for the first weekday, the unit system and default date bounds, so
 * their output depends on that session.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.play.core.internal.bq;
import com.google.firebase.components.DependencyCycleException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.drabevik.treadmill.R;

import app.banner.BannerManager;
import app.banner.BannerMessage;
import app.banner.CoverActionListener;
import app.banner.OpenDetailListener;
import common.ui.DeviceInfo;
import app.common.Prefs;
import app.display.ScreenMetrics;
import app.imaging.ImageMath;
import app.imaging.TintStateDrawable;
import app.navigation.AppNavigator;
import app.net.ApiRequest;
import app.net.RequestParams;
import app.push.HttpRequest;
import app.push.TokenProvider;
import app.report.listeners.BaseToolbarActivity;
import app.treadmill.db.DatabaseManager;
import app.calendar.model.CalendarDate;
import app.calendar.model.Deadline;
import app.calendar.model.ScoreItem;
import app.calendar.model.Tile;
import app.calendar.model.Track;
import app.model.workout.Sample;
import app.model.entry.AltitudeEntry;
import app.model.entry.CadenceEntry;
import app.model.entry.CalorieEntry;
import app.model.entry.DistanceEntry;
import app.model.entry.Entry;
import app.model.entry.HeartRateEntry;
import app.model.entry.IncomeEntry;
import app.model.entry.LabelEntry;
import app.model.entry.PaceEntry;
import app.model.entry.SpeedEntry;
import app.model.entry.StepEntry;
import app.model.entry.TimeEntry;

import app.imaging.util.MediaHelper;
import d.f.b.d.s.n;
import d.f.b.e.a.b.b2;
import d.f.b.e.a.b.c0;
import d.f.b.e.a.d.s;
import d.f.b.e.a.d.z;
import d.f.b.e.a.h.p;
import d.f.b.e.a.h.q;
import d.f.d.j.d_2;
import d.f.d.j.r;
import d.f.d.u.e_2;
import d.f.d.u.f_2;
import d.f.d.u.g_2;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * Created by formatNumber on its first call, using the default locale at that moment, and
     * reused by every later call.
     */
    public static DecimalFormat decimalFormat;
    /**
     * Set once by getDataComponent while it holds the class lock, then returned as is.
     */
    public static c0 dataComponent;
    /**
     * Each typeface field starts null and is filled by its getter on first use. On low-density
     * screens thinTypeface can hold the same object as lightTypeface.
     */
    public static Typeface lightTypeface;
    public static Typeface mediumTypeface;
    public static Typeface regularTypeface;
    public static Typeface thinTypeface;

    /**
     * Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so this is true only when the view's
     * resolved layout runs right to left.
     */
    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == 1;
    }

    /**
     * Builds a component registered under e_2.class that declares a dependency on Context. Its
     * factory is an f_2 made from the given name and extractor.
     */
    public static d_2<?> buildContextComponent(String name, g_2<Context> extractor) {
        d_2.b builder = d_2.a(e_2.class);
        builder.d_4 = 1;
        builder.a(new r(Context.class, 1, 0));
        builder.e = new f_2(name, extractor);
        return builder.b();
    }

    /**
     * The method is synchronized, so concurrent first calls create a single instance. The
     * application context is used when there is one, and the passed context is used when
     * getApplicationContext returns null.
     */
    public static synchronized c0 getDataComponent(Context context) {
        if (dataComponent == null) {
            Context applicationContext = context.getApplicationContext();
            dataComponent = new c0(new b2(applicationContext != null ? applicationContext : context));
        }
        return dataComponent;
    }

    /**
     * Each set bit of defaultsMask replaces one argument with a default: 1 sets separator to ", ",
     * 2 sets prefix to "", 4 sets postfix to "", 8 sets limit to -1, 16 sets truncated text to
     * "...", and 32 drops the transform. A negative limit means no limit.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncatedText, Function1 transform, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            separator = ", ";
        }
        if ((defaultsMask & 2) != 0) {
            prefix = "";
        }
        if ((defaultsMask & 4) != 0) {
            postfix = "";
        }
        if ((defaultsMask & 8) != 0) {
            limit = -1;
        }
        String truncated;
        if ((defaultsMask & 16) != 0) {
            truncated = "...";
        } else {
            truncated = truncatedText != null ? truncatedText.toString() : null;
        }
        if ((defaultsMask & 32) != 0) {
            transform = null;
        }
        Intrinsics.checkParameterIsNotNull(iterable, "$this$joinToString");
        Intrinsics.checkParameterIsNotNull(separator, "separator");
        Intrinsics.checkParameterIsNotNull(prefix, "prefix");
        Intrinsics.checkParameterIsNotNull(postfix, "postfix");
        Intrinsics.checkParameterIsNotNull(truncated, "truncated");
        StringBuilder sb = new StringBuilder();
        Intrinsics.checkParameterIsNotNull(iterable, "$this$joinTo");
        Intrinsics.checkParameterIsNotNull(sb, "buffer");
        Intrinsics.checkParameterIsNotNull(separator, "separator");
        Intrinsics.checkParameterIsNotNull(prefix, "prefix");
        Intrinsics.checkParameterIsNotNull(postfix, "postfix");
        Intrinsics.checkParameterIsNotNull(truncated, "truncated");
        sb.append(prefix);
        int count = 0;
        // The separator is appended before the limit check. With limit 2 and elements a, b, c, the
        // third pass adds ", " and then breaks, and the truncated text follows, giving "a, b,
        // ...".
        for (Object element : iterable) {
            count++;
            if (count > 1) {
                sb.append(separator);
            }
            if (limit >= 0 && count > limit) {
                break;
            }
            Intrinsics.checkParameterIsNotNull(sb, "$this$appendElement");
            if (transform != null) {
                sb.append((CharSequence) transform.invoke(element));
            } else {
                // Without a transform, null and CharSequence elements are appended directly (a
                // null appears as "null"). A Character is appended as its char, and anything else
                // goes through String.valueOf.
                if (element == null || element instanceof CharSequence) {
                    sb.append((CharSequence) element);
                } else {
                    if (element instanceof Character) {
                        sb.append(((Character) element).charValue());
                    } else {
                        sb.append((CharSequence) String.valueOf(element));
                    }
                }
            }
        }
        // count only exceeds limit when the loop broke early. Exactly limit elements therefore get
        // no truncated text.
        if (limit >= 0 && count > limit) {
            sb.append((CharSequence) truncated);
        }
        sb.append(postfix);
        String result = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
        return result;
    }

    /**
     * Chooses the badge to feature for a mode. Mode 1 takes the highest sortKey among kind 4,
     * falling back to kind 2. Mode 2 tries kind 2 first, then kind 4. Mode 3 returns the first
     * kind 5 at once, else the highest kind 4. If the chosen kinds are absent, the first badge is
     * returned. An empty list or any other mode gives null, and the strict > keeps the earliest of
     * equal sortKeys.
     */
    public static app.model.workout.Tile pickBestBadge(ArrayList<app.model.workout.Tile> badges, int mode) {
        int size = badges.size();
        app.model.workout.Tile best = null;
        if (size == 0) {
            return null;
        }
        // Example for mode 1 with badges [kind 2 key 9, kind 4 key 3, kind 4 key 7]: the first
        // loop settles on the key-7 badge, so the kind 2 badge is never considered.
        if (mode == 1) {
            for (app.model.workout.Tile badge : badges) {
                if (badge.kind == 4 && (best == null || badge.sortKey > best.sortKey)) {
                    best = badge;
                }
            }
            if (best == null) {
                for (app.model.workout.Tile badge : badges) {
                    if (badge.kind == 2 && (best == null || badge.sortKey > best.sortKey)) {
                        best = badge;
                    }
                }
            }
            if (best != null) {
                return best;
            }
        } else if (mode == 2) {
            for (app.model.workout.Tile badge : badges) {
                if (badge.kind == 2 && (best == null || badge.sortKey > best.sortKey)) {
                    best = badge;
                }
            }
            if (best == null) {
                for (app.model.workout.Tile badge : badges) {
                    if (badge.kind == 4 && (best == null || badge.sortKey > best.sortKey)) {
                        best = badge;
                    }
                }
            }
            if (best != null) {
                return best;
            }
        } else if (mode == 3) {
            for (app.model.workout.Tile badge : badges) {
                if (badge.kind == 5) {
                    return badge;
                }
            }
            for (app.model.workout.Tile badge : badges) {
                if (badge.kind == 4 && (best == null || badge.sortKey > best.sortKey)) {
                    best = badge;
                }
            }
            if (best != null) {
                return best;
            }
        } else {
            return null;
        }
        return badges.get(0);
    }

    /**
     * The foreground's own alpha is scaled by alpha and rounded before it is composited over
     * background. An opaque foreground at alpha 0.5 gets round(127.5) = 128.
     */
    public static int blendColorAlpha(int background, int foreground, float alpha) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alpha)), background);
    }

    /**
     * Reads every users row in ascending local_id order into a new list and decodes each avatar
     * along the way. An empty table gives an empty list. Column indexes are looked up once, before
     * the loop.
     */
    public static ArrayList<Tile> loadUsers(Context context) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ArrayList<Tile> users = new ArrayList<>();
        Cursor cursor = writableDatabase.query("users", null, null, null, null, null, "local_id ASC");
        if (cursor.moveToFirst()) {
            int localIdIndex = cursor.getColumnIndex("local_id");
            int remoteIdIndex = cursor.getColumnIndex("remote_id");
            int nameIndex = cursor.getColumnIndex("name");
            int versionIndex = cursor.getColumnIndex("version");
            int syncDateIndex = cursor.getColumnIndex("sync_date");
            int activityLevelIndex = cursor.getColumnIndex("activity_level");
            int stateIndex = cursor.getColumnIndex("state");
            int requestDateIndex = cursor.getColumnIndex("request_date");
            int friendsCountIndex = cursor.getColumnIndex("friends_count");
            int avatarPathIndex = cursor.getColumnIndex("avatar_path");
            int unreadMessagesIndex = cursor.getColumnIndex("unread_messages");
            do {
                Tile tile = new Tile();
                tile.localId = cursor.getLong(localIdIndex);
                tile.remoteId = cursor.getInt(remoteIdIndex);
                tile.name = cursor.getString(nameIndex);
                tile.version = cursor.getInt(versionIndex);
                tile.syncDate = cursor.getLong(syncDateIndex);
                tile.activityLevel = cursor.getInt(activityLevelIndex);
                tile.state = cursor.getInt(stateIndex);
                tile.requestDate = cursor.getLong(requestDateIndex);
                tile.friendsCount = cursor.getInt(friendsCountIndex);
                tile.avatarPath = cursor.getString(avatarPathIndex);
                tile.unreadMessages = cursor.getInt(unreadMessagesIndex);
                // Local id 1 loads its image from the files dir, and every other user through fetchBitmap.
                tile.image = tile.localId == 1L ? MediaHelper.loadInternalBitmap(context, tile.avatarPath) : MediaHelper.fetchBitmap(context, tile.avatarPath);
                users.add(tile);
            } while (cursor.moveToNext());
        }
        // Closing the cursor and releasing the database happen whether or not any row was read.
        cursor.close();
        DatabaseManager.getInstance().release();
        return users;
    }

    /**
     * Resolves attr against the view's own context theme. If it does not resolve,
     * requireThemeColor throws with the view's canonical class name in the message.
     */
    public static int resolveViewThemeColor(View view, int attr) {
        return requireThemeColor(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    // Looks ahead from the start position and picks the cheapest encodation mode for the remaining text.
    public static int findBreakPosition(CharSequence text, int start, int currentMode) {
        // At or past the end of text there is nothing left to weigh, so the current mode is kept.
        if (start >= text.length()) {
            return currentMode;
        }
        // costs[i] is the running cost of the text seen so far in mode i. Starting from mode 0,
        // switching to another mode costs 1 (1.25 for mode 5). Starting from any other mode,
        // staying costs 0, mode 0 costs 1 and the rest cost 2 (2.25 for mode 5).
        float[] costs = new float[6];
        if (currentMode == 0) {
            costs[0] = 0.0f;
            costs[1] = 1.0f;
            costs[2] = 1.0f;
            costs[3] = 1.0f;
            costs[4] = 1.0f;
            costs[5] = 1.25f;
        } else {
            costs[0] = 1.0f;
            costs[1] = 2.0f;
            costs[2] = 2.0f;
            costs[3] = 2.0f;
            costs[4] = 2.0f;
            costs[5] = 2.25f;
            costs[currentMode] = 0.0f;
        }
        int consumed = 0;
        while (true) {
            int position = start + consumed;
            if (position == text.length()) {
                break;
            }
            char charAt = text.charAt(position);
            consumed++;
            // In mode 0 a digit adds 0.5, so two digits share one unit. Any other character first
            // rounds the cost up to a whole unit, then adds 1, or 2 for a character in 128..255.
            // For "1A" the cost goes to 0.5, then up to 1, then to 2.
            if (isDigit(charAt)) {
                costs[0] = costs[0] + 0.5f;
            } else if (isExtendedLatin(charAt)) {
                costs[0] = (float) Math.ceil((double) costs[0]);
                costs[0] = costs[0] + 2.0f;
            } else {
                costs[0] = (float) Math.ceil((double) costs[0]);
                costs[0] = costs[0] + 1.0f;
            }
            // Modes 1 and 2 charge 2/3 for a space, a digit or a letter of their own case (upper
            // for mode 1, lower for mode 2). Other characters cost 4/3, and characters in 128..255
            // cost 8/3.
            boolean upperNative = charAt == ' ' || (charAt >= '0' && charAt <= '9') || (charAt >= 'A' && charAt <= 'Z');
            if (upperNative) {
                costs[1] = costs[1] + 0.6666667f;
            } else if (isExtendedLatin(charAt)) {
                costs[1] = costs[1] + 2.6666667f;
            } else {
                costs[1] = costs[1] + 1.3333334f;
            }
            boolean lowerNative = charAt == ' ' || (charAt >= '0' && charAt <= '9') || (charAt >= 'a' && charAt <= 'z');
            if (lowerNative) {
                costs[2] = costs[2] + 0.6666667f;
            } else if (isExtendedLatin(charAt)) {
                costs[2] = costs[2] + 2.6666667f;
            } else {
                costs[2] = costs[2] + 1.3333334f;
            }
            // Mode 3 charges 2/3 for the characters isPunctuationOrDigit accepts, 13/3 for
            // characters in 128..255 and 10/3 for anything else.
            if (isPunctuationOrDigit(charAt)) {
                costs[3] = costs[3] + 0.6666667f;
            } else if (isExtendedLatin(charAt)) {
                costs[3] = costs[3] + 4.3333335f;
            } else {
                costs[3] = costs[3] + 3.3333333f;
            }
            // Mode 4 charges 0.75 for characters from space through '^', 4.25 for 128..255 and
            // 3.25 for the rest. Mode 5 charges 1 for every character.
            boolean printable = charAt >= ' ' && charAt <= '^';
            if (printable) {
                costs[4] = costs[4] + 0.75f;
            } else if (isExtendedLatin(charAt)) {
                costs[4] = costs[4] + 4.25f;
            } else {
                costs[4] = costs[4] + 3.25f;
            }
            costs[5] = costs[5] + 1.0f;
            // From the fourth character on, the rounded costs are checked after each character,
            // and a mode is returned early once it clearly wins. Mode 0 needs to be strictly
            // cheapest. Mode 5 wins when it beats mode 0 or when none of modes 1 to 4 reaches the
            // minimum.
            if (consumed >= 4) {
                int[] rounded = new int[6];
                byte[] minimums = new byte[6];
                accumulateMinimums(costs, rounded, Integer.MAX_VALUE, minimums);
                int minimumCount = 0;
                for (int index = 0; index < 6; index++) {
                    minimumCount += minimums[index];
                }
                if (rounded[0] < rounded[5] && rounded[0] < rounded[1] && rounded[0] < rounded[2] && rounded[0] < rounded[3] && rounded[0] < rounded[4]) {
                    return 0;
                }
                if (rounded[5] < rounded[0] || (minimums[1] + minimums[2] + minimums[3] + minimums[4] == 0)) {
                    return 5;
                }
                // A single cheapest mode among 4, 2 and 3 wins outright, checked in that order.
                if (minimumCount == 1 && minimums[4] > 0) {
                    return 4;
                }
                if (minimumCount == 1 && minimums[2] > 0) {
                    return 2;
                }
                if (minimumCount == 1 && minimums[3] > 0) {
                    return 3;
                }
                // Mode 1 must beat modes 0, 5, 4 and 2 by more than one unit. On a tie with mode
                // 3, the scan starts at start + consumed + 1. The first character isBreakChar
                // accepts gives 3, the first one isPunctuationOrDigit rejects gives 1, and
                // reaching the end gives 1.
                if (rounded[1] + 1 < rounded[0] && rounded[1] + 1 < rounded[5] && rounded[1] + 1 < rounded[4] && rounded[1] + 1 < rounded[2]) {
                    if (rounded[1] < rounded[3]) {
                        return 1;
                    }
                    if (rounded[1] == rounded[3]) {
                        for (int next = start + consumed + 1; next < text.length(); next++) {
                            char nextChar = text.charAt(next);
                            if (isBreakChar(nextChar)) {
                                return 3;
                            }
                            if (!isPunctuationOrDigit(nextChar)) {
                                return 1;
                            }
                        }
                        return 1;
                    }
                }
            }
        }
        // Reached only when the text ends without an early decision. Mode 0 wins any tie with the
        // minimum, then a lone minimum among 5, 4, 2 and 3 wins, else 1. Example from mode 0 with
        // "ABCD": costs end near [4, 3.67, 6.33, 3.67, 4, 5.25], rounded to [4, 4, 7, 4, 4, 6]. No
        // early rule fires, and rounded[0] equals the minimum 4, so 0 is returned.
        byte[] minimums = new byte[6];
        int[] rounded = new int[6];
        int minimum = accumulateMinimums(costs, rounded, Integer.MAX_VALUE, minimums);
        int minimumCount = 0;
        for (int index = 0; index < 6; index++) {
            minimumCount += minimums[index];
        }
        if (rounded[0] == minimum) {
            return 0;
        }
        if (minimumCount == 1 && minimums[5] > 0) {
            return 5;
        }
        if (minimumCount == 1 && minimums[4] > 0) {
            return 4;
        }
        if (minimumCount == 1 && minimums[2] > 0) {
            return 2;
        }
        if (minimumCount == 1 && minimums[3] > 0) {
            return 3;
        }
        return 1;
    }

    public static ColorStateList resolveColorStateList(Context context, TintTypedArray tintArray, int index) {
        // A resource-id lookup comes first, and tintArray's own list is used when there is no id or
        // the lookup gives null. getColorStateListFromArray and getDrawableFromArray follow the
        // same order.
        if (tintArray.hasValue(index)) {
            int resourceId = tintArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return tintArray.getColorStateList(index);
    }

    /**
     * Copies copyLength bytes of source, starting at inputOffset, to outputStream in chunks of at
     * most 16384, so buffer must hold at least that many bytes. A negative length or offset, or a
     * length above outputRemaining, throws before anything is read.
     */
    public static void copyPatchSegment(byte[] buffer, d.f.b.e.a.d.r source, OutputStream outputStream, long inputOffset, int copyLength, long outputRemaining) throws IOException {
        if (copyLength < 0) {
            throw new IOException("copyLength negative");
        }
        if (inputOffset < 0L) {
            throw new IOException("inputOffset negative");
        }
        long length = copyLength;
        if (length > outputRemaining) {
            throw new IOException("Output length overrun");
        }
        try {
            // The slice covers inputOffset..inputOffset + length of source, and its stream is
            // opened while holding the slice's monitor.
            s slice = new s(source, inputOffset, length);
            InputStream input;
            synchronized (slice) {
                input = slice.b(0L, slice.a());
            }
            try {
                while (copyLength > 0) {
                    int chunk = Math.min(copyLength, 16384);
                    int offset = 0;
                    // read can return fewer bytes than requested, so this loop repeats until the
                    // chunk is full. A -1 before that means the source ended early.
                    while (offset < chunk) {
                        int read = input.read(buffer, offset, chunk - offset);
                        if (read == -1) {
                            throw new IOException("truncated input stream");
                        }
                        offset += read;
                    }
                    outputStream.write(buffer, 0, chunk);
                    copyLength -= chunk;
                }
            } catch (Throwable error) {
                try {
                    input.close();
                } catch (Throwable closeError) {
                    z.a.a(error, closeError);
                }
                throw error;
            }
            input.close();
        } catch (EOFException e) {
            throw new IOException("patch underrun", e);
        }
    }

    /**
     * daysFromToday 0 gives the today string and 1 gives yesterday. Any other value gives the
     * zero-padded day and the month name, so day 5 starts with "05 ".
     */
    public static String formatDayLabel(Context context, CalendarDate calendarDate) {
        int daysFromToday = calendarDate.daysFromToday();
        if (daysFromToday == 0) {
            return context.getString(R.string.today);
        }
        if (daysFromToday != 1) {
            return String.format("%02d", Integer.valueOf(calendarDate.day)) + " " + calendarDate.getMonthName();
        }
        return context.getString(R.string.yesterday);
    }

    /**
     * Every file is fed into one SHA-256 digest in list order, so the result covers the
     * concatenated contents and changes if the order changes. An empty list gives the digest of no
     * bytes. Base64 flags 11 are URL_SAFE | NO_WRAP | NO_PADDING: one line with no '=' padding.
     */
    public static String computeDigest(List<File> files) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        for (File file : files) {
            InputStream fileInputStream = new FileInputStream(file);
            try {
                int read;
                do {
                    // Only a positive count is added to the digest, and the loop ends when read
                    // returns -1 at end of file.
                    read = fileInputStream.read(buffer);
                    if (read > 0) {
                        digest.update(buffer, 0, read);
                    }
                } while (read != -1);
            } catch (Throwable error) {
                try {
                    fileInputStream.close();
                } catch (Throwable closeError) {
                    z.a.a(error, closeError);
                }
                throw error;
            }
            fileInputStream.close();
        }
        return Base64.encodeToString(digest.digest(), 11);
    }

    /**
     * Both ends show their year only when the range spans two years or starts outside the current
     * year. Otherwise it reads like "5 <month> - 9 <month>", with short month names in the default
     * locale.
     */
    public static String formatDateRange(long from, long to) {
        // Negative bounds fall back to session.pendingTime and session.resumeTime.
        long start = from < 0L ? MediaHelper.session.pendingTime : from;
        long end = to < 0L ? MediaHelper.session.resumeTime : to;
        // currentYear is read before the calendar moves to start, so it stays the present year.
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(Calendar.YEAR);
        instance.setTimeInMillis(start);
        int startDay = instance.get(Calendar.DAY_OF_MONTH);
        String startMonth = instance.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int startYear = instance.get(Calendar.YEAR);
        instance.setTimeInMillis(end);
        int endDay = instance.get(Calendar.DAY_OF_MONTH);
        String endMonth = instance.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int endYear = instance.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        sb.append(startDay);
        sb.append(" ");
        sb.append(startMonth);
        if (startYear != endYear || currentYear != startYear) {
            sb.append(' ');
            sb.append(startYear);
        }
        sb.append(" - ");
        sb.append(endDay);
        sb.append(" ");
        sb.append(endMonth);
        if (startYear != endYear || currentYear != startYear) {
            sb.append(' ');
            sb.append(endYear);
        }
        return sb.toString();
    }

    /**
     * Offset 0 gives the this-month string and 1 gives last month. Other months show their first
     * and last day with a two-digit year, so a 30-day month reads "01 M YY - 30 M YY".
     * getActualMaximum(5) is the highest Calendar.DAY_OF_MONTH of that month, and substring(2, 4)
     * needs a year of at least four digits.
     */
    public static String formatMonthLabel(Context context, CalendarDate calendarDate) {
        int monthDayOffset = calendarDate.getMonthDayOffset();
        if (monthDayOffset == 0) {
            return context.getString(R.string.this_month);
        }
        if (monthDayOffset != 1) {
            String monthName = calendarDate.getMonthName();
            String shortYear = String.valueOf(calendarDate.year).substring(2, 4);
            return "01 " + monthName + " " + shortYear + " - " + calendarDate.toCalendar().getActualMaximum(5) + " " + monthName + " " + shortYear;
        }
        return context.getString(R.string.last_month);
    }

    /**
     * The strategy depends on batch size. Above 1000 tracks, the stored rows are read once and
     * missing rows are gathered into one multi-row INSERT. Otherwise each track runs an UPDATE,
     * followed by a prepared INSERT when the update matched nothing.
     */
    public static void upsertDailySteps(ArrayList<Track> tracks) {
        // Writes one daily_steps row per track inside a single transaction. An
        // existing row is matched by user and by unix_date within the track's day range.
        String tail;
        if (tracks.size() > 1000) {
            SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
            System.currentTimeMillis();
            ArrayList<Track> storedTracks = new ArrayList<>();
            // Loads every stored daily_steps row for all users, so tracks can be matched in
            // memory. A track matches when the user id and the year, month and day of its date are
            // equal; the time of day is ignored.
            Cursor rawQuery = writableDatabase.rawQuery("SELECT user_id, unix_date, steps, distance FROM daily_steps", null);
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    int userId = rawQuery.getInt(rawQuery.getColumnIndex("user_id"));
                    long unixDate = rawQuery.getLong(rawQuery.getColumnIndex("unix_date"));
                    int steps = rawQuery.getInt(rawQuery.getColumnIndex("steps"));
                    float distance = rawQuery.getFloat(rawQuery.getColumnIndex("distance"));
                    Track track = new Track(userId, unixDate, steps, distance);
                    storedTracks.add(track);
                    rawQuery.moveToNext();
                }
            }
            rawQuery.close();
            // The UPDATE matches any row of the same user whose unix_date lies in
            // range[0]..range[1], the bounds getBounds returns for the track's date.
            SQLiteStatement updateStatement = writableDatabase.compileStatement("UPDATE daily_steps SET steps = ?,distance = ?,synced = ? WHERE unix_date >= ? AND unix_date <= ? AND user_id = ?");
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ");
            sb.append("daily_steps");
            sb.append(" (");
            sb.append("steps");
            sb.append(", ");
            sb.append("distance");
            sb.append(", ");
            sb.append("user_id");
            sb.append(", ");
            sb.append("unix_date");
            sb.append(", ");
            sb.append("synced");
            sb.append(", ");
            sb.append("date");
            sb.append(")");
            sb.append(" VALUES ");
            writableDatabase.beginTransaction();
            boolean hasValues = false;
            for (Track next : tracks) {
                // The one compiled UPDATE is reused for every track, so its bindings are cleared
                // and set afresh each time.
                long[] range = MediaHelper.calendarSource.getBounds(next.date, 1);
                updateStatement.clearBindings();
                updateStatement.bindString(1, String.valueOf(next.steps));
                updateStatement.bindString(2, String.valueOf(next.distance));
                updateStatement.bindLong(3, (long) (next.synced ? 1 : 0));
                updateStatement.bindLong(4, range[0]);
                updateStatement.bindLong(5, range[1]);
                updateStatement.bindString(6, String.valueOf(next.userId));
                boolean stored = false;
                for (Track storedTrack : storedTracks) {
                    if (next.userId == storedTrack.userId && next.date.year == storedTrack.date.year
                            && next.date.month == storedTrack.date.month && next.date.day == storedTrack.date.day) {
                        stored = true;
                        break;
                    }
                }
                // Rows that are not stored yet, or whose update touched nothing, go into one batch insert.
                if (!stored || updateStatement.executeUpdateDelete() == 0) {
                    // hasValues records whether a tuple is already in the VALUES list, so commas
                    // go only between tuples.
                    if (hasValues) {
                        sb.append(", ");
                    }
                    sb.append("(");
                    sb.append(String.valueOf(next.steps) + ", ");
                    sb.append(String.valueOf(next.distance) + ", ");
                    sb.append(String.valueOf(next.userId) + ", ");
                    sb.append(next.unixDate + ", ");
                    // For any user other than 1, the row is always inserted as synced and carries
                    // the date text. For user 1 the row takes the track's synced and gets an empty
                    // date. The per-row path uses the same rule.
                    if (next.userId != 1) {
                        sb.append("1, ");
                        tail = next.date.toString() + ")";
                    } else {
                        sb.append((next.synced ? "1" : "0") + ", ");
                        tail = "'')";
                    }
                    sb.append(tail);
                    hasValues = true;
                }
            }
            // When every track was updated in place, no tuple was added and the INSERT text is not
            // run.
            if (hasValues) {
                writableDatabase.execSQL(sb.toString());
            }
            // Marking the transaction successful before ending it commits all updates and the
            // batch insert together. Unlike the per-row path below, the batch insert stores no row
            // ids in the tracks.
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            DatabaseManager.getInstance().release();
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().acquire().getWritableDatabase();
        System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append("daily_steps");
        sb.append(" SET ");
        sb.append("steps");
        sb.append(" = ?,");
        sb.append("distance");
        sb.append(" = ?,");
        sb.append("synced");
        sb.append(" = ?");
        sb.append(" WHERE ");
        sb.append("unix_date");
        sb.append(" >= ?");
        sb.append(" AND ");
        sb.append("unix_date");
        sb.append(" <= ?");
        sb.append(" AND ");
        sb.append("user_id");
        sb.append(" = ?");
        SQLiteStatement updateStatement = database.compileStatement(sb.toString());
        sb.setLength(0);
        sb.append("INSERT INTO ");
        sb.append("daily_steps");
        sb.append(" (");
        sb.append("steps");
        sb.append(", ");
        sb.append("distance");
        sb.append(", ");
        sb.append("user_id");
        sb.append(", ");
        sb.append("unix_date");
        sb.append(", ");
        sb.append("synced");
        sb.append(", ");
        sb.append("date");
        sb.append(")");
        sb.append(" VALUES ( ?, ?, ?, ?, ?, ?)");
        SQLiteStatement insertStatement = database.compileStatement(sb.toString());
        database.beginTransaction();
        for (Track next : tracks) {
            long[] range = MediaHelper.calendarSource.getBounds(next.date, 1);
            updateStatement.clearBindings();
            updateStatement.bindString(1, String.valueOf(next.steps));
            updateStatement.bindString(2, String.valueOf(next.distance));
            updateStatement.bindLong(3, (long) (next.synced ? 1 : 0));
            updateStatement.bindLong(4, range[0]);
            updateStatement.bindLong(5, range[1]);
            updateStatement.bindString(6, String.valueOf(next.userId));
            // A new row is inserted only when the update matched nothing, and its row id is stored
            // in next.dayId.
            if (updateStatement.executeUpdateDelete() == 0) {
                insertStatement.clearBindings();
                insertStatement.bindString(1, String.valueOf(next.steps));
                insertStatement.bindString(2, String.valueOf(next.distance));
                insertStatement.bindString(3, String.valueOf(next.userId));
                insertStatement.bindLong(4, next.unixDate);
                insertStatement.bindString(5, next.userId != 1 ? "1" : next.synced ? "1" : "0");
                insertStatement.bindString(6, next.userId != 1 ? next.date.toString() : "");
                next.dayId = insertStatement.executeInsert();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().release();
    }

    /**
     * Binds the four placeholders in the column order of the achievement_records INSERT: timestamp
     * to user_id, count to achievement_id, duration to date, and selected as 1 or 0 to synced.
     * Bindings are cleared first because the statement may be reused across a batch.
     */
    public static void bindAchievementRecord(SQLiteStatement statement, Sample sample) {
        statement.clearBindings();
        statement.bindLong(1, sample.timestamp);
        statement.bindLong(2, sample.count);
        statement.bindLong(3, sample.duration);
        statement.bindLong(4, sample.selected ? 1L : 0L);
        statement.executeInsert();
    }

    /**
     * Inserts the fields updateUser writes except friends_count, new_messages and unread_messages.
     */
    public static void insertUser(Tile tile) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("remote_id", Long.valueOf(tile.remoteId));
        contentValues.put("name", tile.name);
        contentValues.put("version", Integer.valueOf(tile.version));
        contentValues.put("sync_date", Long.valueOf(tile.syncDate));
        contentValues.put("activity_level", Integer.valueOf(tile.activityLevel));
        contentValues.put("state", Integer.valueOf(tile.state));
        contentValues.put("request_date", Long.valueOf(tile.requestDate));
        contentValues.put("avatar_path", tile.avatarPath);
        // insert returns the new row id (the local_id), or -1 on failure.
        tile.localId = writableDatabase.insert("users", "name", contentValues);
        DatabaseManager.getInstance().release();
    }

    /**
     * A value of 0 or 1 gives the this-week or last-week string. Otherwise the calendar moves to
     * the session's first weekday within the date's week. The label then spans that day and the
     * day six days later, each as a zero-padded day and short month, so a span over a month end
     * reads like "28 <month> - 03 <next month>".
     */
    public static String formatWeekLabel(Context context, CalendarDate calendarDate) {
        int countWeeksBeforeFirst = calendarDate.countWeeksBeforeFirst();
        if (countWeeksBeforeFirst == 0) {
            return context.getString(R.string.this_week);
        }
        if (countWeeksBeforeFirst != 1) {
            Calendar calendar = calendarDate.toCalendar();
            calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
            // getTimeInMillis makes the calendar compute its fields after the first-day change, so
            // the following set(DAY_OF_WEEK) resolves within the week as just defined.
            calendar.getTimeInMillis();
            calendar.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);
            String firstDay = String.format("%02d", Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            String displayName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            return firstDay + " " + displayName + " - " + String.format("%02d", Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        }
        return context.getString(R.string.last_week);
    }

    /**
     * Compiles a new statement on each call. For many records, insertAchievementRecords reuses one
     * statement inside a transaction.
     */
    public static void insertAchievementRecord(Sample sample) {
        bindAchievementRecord(DatabaseManager.getInstance().acquire().getWritableDatabase().compileStatement("INSERT INTO achievement_records (user_id, achievement_id, date, synced) VALUES ( ?, ?, ?, ?)"), sample);
        DatabaseManager.getInstance().release();
    }

    public static int computeMaskPenalty(ByteMatrix matrix, boolean horizontal) {
        // Along each line of the chosen axis, every run of five or more equal cells adds 3 plus
        // one per cell beyond five, so a run of 7 adds 5. horizontal swaps which of width and
        // height bounds the lines.
        int outer = horizontal ? matrix.getHeight() : matrix.getWidth();
        int inner = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getArray();
        int penalty = 0;
        for (int row = 0; row < outer; row++) {
            // previous starts at -1 and runLength at 0, so the first cell of each line always
            // begins a run of length 1.
            byte previous = -1;
            int runLength = 0;
            for (int column = 0; column < inner; column++) {
                byte cell = horizontal ? cells[row][column] : cells[column][row];
                if (cell == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        penalty += (runLength - 5) + 3;
                    }
                    previous = cell;
                    runLength = 1;
                }
            }
            // A run still open at the end of a line is scored here, because inside the loop a run
            // is only scored when a different cell appears.
            if (runLength >= 5) {
                penalty += (runLength - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * 0 years back gives the this-year string, 1 gives last year, and anything else gives the
     * plain year number.
     */
    public static String formatYearLabel(Context context, CalendarDate calendarDate) {
        int yearsAgo = calendarDate.yearsAgo();
        if (yearsAgo == 0) {
            return context.getString(R.string.this_year);
        }
        if (yearsAgo != 1) {
            return String.valueOf(calendarDate.year);
        }
        return context.getString(R.string.last_year);
    }

    /**
     * All records go through one compiled statement inside a single transaction, so they commit
     * together.
     */
    public static void insertAchievementRecords(ArrayList<Sample> samples) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        SQLiteStatement compileStatement = writableDatabase.compileStatement("INSERT INTO achievement_records (user_id, achievement_id, date, synced) VALUES ( ?, ?, ?, ?)");
        writableDatabase.beginTransaction();
        for (Sample sample : samples) {
            bindAchievementRecord(compileStatement, sample);
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        DatabaseManager.getInstance().release();
    }

    /**
     * Converts a 0..6 position in the displayed week into a Calendar DAY_OF_WEEK value (1 Sunday
     * to 7 Saturday). With startOfWeek 2, Monday, position 0 is Monday (2) and 6 is Sunday (1).
     * Otherwise position 0 is Sunday (1) and 6 is Saturday (7). Any other position gives 2.
     */
    public static int mapWeekdayToIndex(int index) {
        int firstDayOfWeek = MediaHelper.session.startOfWeek;
        switch (index) {
            case 0:
                return firstDayOfWeek == 2 ? 2 : 1;
            case 1:
                return firstDayOfWeek != 2 ? 2 : 3;
            case 2:
                return firstDayOfWeek != 2 ? 3 : 4;
            case 3:
                return firstDayOfWeek != 2 ? 4 : 5;
            case 4:
                return firstDayOfWeek != 2 ? 5 : 6;
            case 5:
                return firstDayOfWeek != 2 ? 6 : 7;
            case 6:
                return firstDayOfWeek == 2 ? 1 : 7;
            default:
                return 2;
        }
    }

    /**
     * Clears contentValues first, so one instance can be reused across entries as saveEvents does.
     * Every row gets type, date and seen, and the entry type then adds one or two more columns.
     * Types with no branch, such as 2, add nothing more.
     */
    public static void insertEvent(SQLiteDatabase database, ContentValues contentValues, Entry entry) {
        contentValues.clear();
        contentValues.put("type", Integer.valueOf(entry.type));
        contentValues.put("date", entry.date.toString());
        contentValues.put("seen", Integer.valueOf(entry.seen ? 1 : 0));
        int type = entry.type;
        // Type 17 stores both a user id and a label text, and type 15 stores ref_date and day_id.
        // Type 1, handled in the last branch, stores day_id. The other listed types each store a
        // single column, which differs by type.
        if (type == 17) {
            LabelEntry labelEntry = (LabelEntry) entry;
            contentValues.put("remote_user_id", Long.valueOf(labelEntry.value));
            contentValues.put("text", labelEntry.label);
        } else if (type != 1) {
            if (type == 15) {
                CalorieEntry calorieEntry = (CalorieEntry) entry;
                contentValues.put("ref_date", Integer.valueOf(calorieEntry.value));
                contentValues.put("day_id", Long.valueOf(calorieEntry.dayId));
            } else if (type == 7) {
                contentValues.put("value", Integer.valueOf(((PaceEntry) entry).value));
            } else if (type == 8) {
                contentValues.put("achievement_id", Integer.valueOf(((SpeedEntry) entry).value));
            } else if (type == 3) {
                contentValues.put("remote_user_id", Long.valueOf(((StepEntry) entry).value));
            } else if (type == 4) {
                contentValues.put("value", Integer.valueOf(((CadenceEntry) entry).value));
            } else if (type == 11) {
                contentValues.put("day_id", Long.valueOf(((DistanceEntry) entry).value));
            } else if (type == 12) {
                contentValues.put("value", Integer.valueOf(((HeartRateEntry) entry).value));
            } else if (type == 13) {
                contentValues.put("value", Integer.valueOf(((IncomeEntry) entry).value));
            } else if (type == 10) {
                contentValues.put("remote_user_id", Long.valueOf(((AltitudeEntry) entry).value));
            }
        } else {
            contentValues.put("day_id", Long.valueOf(((TimeEntry) entry).value));
        }
        // "value" is the null-column hack, so a row without extra columns still inserts. On
        // failure (-1), entry.id keeps its old value.
        long insert = database.insert("events", "value", contentValues);
        if (insert != -1L) {
            entry.id = insert;
        }
    }

    /**
     * Returns at once when the task's c flag, read under the lock on task.a, is already set.
     * Otherwise a listener is attached and the calling thread waits in listener.a.await() before
     * reading the outcome. An interrupt while waiting surfaces as InterruptedException.
     */
    public static <ResultT> ResultT awaitTask(p<ResultT> task) throws InterruptedException, ExecutionException {
        if (task == null) {
            throw new NullPointerException("Task must not be null");
        }
        boolean complete;
        synchronized (task.a) {
            complete = task.c;
        }
        if (complete) {
            return getTaskResult(task);
        }
        q listener = new q(null);
        Executor executor = d.f.b.e.a.h.d_2.b;
        task.b.a(new d.f.b.e.a.h.j<>(executor, listener));
        task.d();
        task.b(executor, listener);
        listener.a.await();
        return getTaskResult(task);
    }

    /**
     * When task.f() holds, the value from task.e() is returned. Otherwise the exception in task.e,
     * read under the lock on task.a, is wrapped in an ExecutionException.
     */
    public static <ResultT> ResultT getTaskResult(p<ResultT> task) throws ExecutionException {
        if (task.f()) {
            return (ResultT) task.e();
        }
        Exception exception;
        synchronized (task.a) {
            exception = task.e;
        }
        throw new ExecutionException(exception);
    }

    public static void upsertGoal(Deadline deadline) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("steps", Integer.valueOf(deadline.steps));
        contentValues.put("date", Long.valueOf(deadline.date));
        contentValues.put("synced", Integer.valueOf(0));
        // The bounds come from a new CalendarDate, not from deadline.date.
        long[] range = MediaHelper.calendarSource.getBounds(new CalendarDate(), 1);
        // Only a goal dated within today's range is updated. When none matches, a row is inserted
        // and its row id is stored in id. synced is always reset to 0.
        if (writableDatabase.update("goals", contentValues, "date >= ? AND date <= ?", new String[]{String.valueOf(range[0]), String.valueOf(range[1])}) == 0) {
            deadline.id = writableDatabase.insert("goals", null, contentValues);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Calls setSample on track once per hourly_steps row with the track's unix_date. No ORDER BY
     * is given, so rows arrive in whatever order the query returns them.
     */
    public static void loadHourlySteps(Track track) {
        Cursor cursor = DatabaseManager.getInstance().acquire().getWritableDatabase().query("hourly_steps", null, "unix_date = ?", new String[]{String.valueOf(track.unixDate)}, null, null, null);
        if (cursor.moveToFirst()) {
            int hourIndex = cursor.getColumnIndex("hour");
            int stepsIndex = cursor.getColumnIndex("steps");
            int distanceIndex = cursor.getColumnIndex("distance");
            do {
                track.setSample(cursor.getInt(hourIndex), cursor.getInt(stepsIndex), cursor.getFloat(distanceIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().release();
    }

    /**
     * Returns the response body, or one of "no_internet", "no_token" or "redirect", all of which
     * isValidToken rejects. A null result means every attempt failed. A non-null but empty
     * additional map throws IllegalArgumentException.
     */
    public static String postRemoteRequest(Context context, HttpRequest httpRequest) {
        if (!TokenProvider.isNetworkAvailable(context)) {
            return "no_internet";
        }
        RequestParams params = new RequestParams();
        String token = httpRequest.tag;
        if (token == null) {
            return "no_token";
        }
        params.add("nt", token);
        // A timestamp of -1 leaves the dID parameter out.
        if (httpRequest.timestamp != -1L) {
            params.add("dID", "" + httpRequest.timestamp);
        }
        params.add("na", "" + httpRequest.retries);
        params.add("p", "" + httpRequest.timeout);
        Map<String, String> additionalData = httpRequest.params;
        if (additionalData != null) {
            if (additionalData.isEmpty()) {
                throw new IllegalArgumentException("[additionalData] can not be empty !");
            }
            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        }
        ApiRequest apiRequest = new ApiRequest(httpRequest.endpoint, params);
        apiRequest.timeout = 25000;
        // Retry trace: the first attempt runs at once, and later ones follow sleeps of 3, 6, 9 and
        // 12 seconds. After the sixth failure delay is 15000, above 12000, so the loop stops with
        // response still null.
        int delay = 0;
        String response;
        // Retries with a growing delay until a response arrives or the delay passes 12 seconds.
        do {
            HttpURLConnection connection = null;
            response = null;
            try {
                connection = (HttpURLConnection) apiRequest.url.openConnection();
                apiRequest.configure(connection);
                InputStream inputStream = connection.getInputStream();
                // When the connection ended up on another host, the body is not read. The stream
                // is closed and the final URL is kept in redirectUrl, which makes the method
                // return "redirect" right after this attempt.
                if (!apiRequest.url.getHost().equals(connection.getURL().getHost())) {
                    inputStream.close();
                    apiRequest.redirectUrl = connection.getURL();
                } else {
                    InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                    char[] chars = new char[4096];
                    StringBuilder builder = new StringBuilder();
                    while (true) {
                        int read = reader.read(chars, 0, 4096);
                        if (read < 0) {
                            break;
                        }
                        builder.append(chars, 0, read);
                    }
                    String body = builder.toString();
                    reader.close();
                    response = body;
                }
            } catch (IOException e) {
                // An IOException only ends this attempt; response stays null and the loop may try
                // again.
                Log.e("ZZ", "EX: " + e);
            } finally {
                // disconnect runs after every attempt, whether it succeeded or failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (apiRequest.redirectUrl != null) {
                return "redirect";
            }
            if (response != null || delay > 12000) {
                break;
            }
            if (delay != 0) {
                // An interrupt during the wait is swallowed, and the loop carries on to the next
                // attempt.
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ignored) {
                }
            }
            delay += 3000;
        } while (response == null);
        if (response != null) {
            try {
                // A "dID" in the JSON reply that differs from the request's timestamp is saved in
                // the "prefs" preferences. A missing dID, or a body that is not a JSON object,
                // leaves preferences untouched.
                JSONObject object = new JSONObject(response);
                Object deviceId = null;
                try {
                    deviceId = object.get("dID");
                } catch (JSONException ignored) {
                }
                if (deviceId != null) {
                    long parseLong = Long.parseLong(deviceId.toString());
                    if (parseLong != httpRequest.timestamp) {
                        SharedPreferences.Editor edit = context.getSharedPreferences("prefs", 0).edit();
                        edit.putLong("com.drabevik.remote_device_id", parseLong);
                        Prefs.save(edit, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Builds a component registered under e_2.class whose factory wraps a d.f.d.u.a made from name
     * and version. Unlike buildContextComponent, it declares no dependency.
     */
    public static d_2<?> createLibraryVersionComponent(String name, String version) {
        d.f.d.u.a libraryVersion = new d.f.d.u.a(name, version);
        d_2.b builder = d_2.a(e_2.class);
        builder.d_4 = 1;
        builder.e = new d.f.d.j.c(libraryVersion);
        return builder.b();
    }

    /**
     * Sums steps and distance per user over daily_steps rows with unix_date in from..to, both ends
     * included, for users in state 4 or 1. The LEFT OUTER JOIN keeps users with no rows in range.
     * The date bounds sit in the join condition rather than in WHERE, so those users are not
     * filtered out.
     */
    public static ArrayList<ScoreItem> loadStepTotals(long from, long to) {
        ArrayList<ScoreItem> items = new ArrayList<>();
        Cursor cursor = DatabaseManager.getInstance().acquire().getWritableDatabase().query("users LEFT OUTER JOIN daily_steps ON users.local_id = daily_steps.user_id AND unix_date >= " + from + " AND unix_date <= " + to, new String[]{"users.local_id", "SUM(steps) AS TotalSteps", "SUM(distance) AS TotalDistance"}, "state IN (?, ?)", new String[]{String.valueOf(4), String.valueOf(1)}, "local_id", null, null);
        if (cursor.moveToFirst()) {
            do {
                int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
                int totalSteps = cursor.getInt(cursor.getColumnIndex("TotalSteps"));
                float totalDistance = cursor.getFloat(cursor.getColumnIndex("TotalDistance"));
                Tile user = MediaHelper.friendsStore.findByLocalId(localId);
                // Users that findByLocalId does not return are left out of the result.
                if (user != null) {
                    ScoreItem scoreItem = new ScoreItem();
                    scoreItem.user = user;
                    scoreItem.steps = totalSteps;
                    scoreItem.distance = totalDistance;
                    items.add(scoreItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        // Sorting with ScoreItem.ORDER happens after the cursor is closed and the database is
        // released.
        Collections.sort(items, ScoreItem.ORDER);
        return items;
    }

    /**
     * Only a background of type d.f.b.d.x.g_2 is changed. w() runs only when the stored value o
     * actually changes.
     */
    public static void setShapeElevation(View view, float value) {
        Drawable background = view.getBackground();
        if (background instanceof d.f.b.d.x.g_2) {
            d.f.b.d.x.g_2 shapeDrawable = (d.f.b.d.x.g_2) background;
            d.f.b.d.x.g_2.b state = shapeDrawable.c_3;
            if (state.o != value) {
                state.o = value;
                shapeDrawable.w();
            }
        }
    }

    /**
     * Does nothing unless the drawable's c_3.b is set and its a_4 flag is true. The summed
     * ancestor elevation goes into c_3.n, and w() runs only when that value changed.
     */
    public static void updateElevationOffset(View view, d.f.b.d.x.g_2 shapeDrawable) {
        d.f.b.d.p.a overlayProvider = shapeDrawable.c_3.b;
        if (overlayProvider != null && overlayProvider.a_4) {
            float elevation = 0.0f;
            // Sums the elevation of every ancestor that is a View, stopping at the first parent that is
            // not one.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                elevation += ViewCompat.getElevation((View) parent);
            }
            d.f.b.d.x.g_2.b state = shapeDrawable.c_3;
            if (state.n != elevation) {
                state.n = elevation;
                shapeDrawable.w();
            }
        }
    }

    /**
     * Type 1 gives a cut corner; 0 and every other value give a rounded corner.
     */
    public static CornerTreatment createCornerTreatment(int type) {
        if (type == 0) {
            return new RoundedCornerTreatment();
        }
        if (type != 1) {
            return new RoundedCornerTreatment();
        }
        return new CutCornerTreatment();
    }

    /**
     * Loaded from the app's assets on the first call and cached in lightTypeface, so later calls
     * ignore their context.
     */
    public static Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
        }
        return lightTypeface;
    }

    /**
     * The inverse of mapWeekdayToIndex: turns the date's DAY_OF_WEEK into its 0..6 column. With a
     * Monday start (2), Monday is 0 and Sunday is 6. Otherwise Sunday is 0 and Saturday is 6. -1
     * comes back only for a value outside 1..7.
     */
    public static int getWeekdayOffset(CalendarDate calendarDate) {
        int firstDayOfWeek = MediaHelper.session.startOfWeek;
        switch (calendarDate.toCalendar().get(Calendar.DAY_OF_WEEK)) {
            case 1:
                if (firstDayOfWeek == 2) {
                    return 6;
                }
                return 0;
            case 2:
                if (firstDayOfWeek == 2) {
                    return 0;
                }
                return 1;
            case 3:
                if (firstDayOfWeek == 2) {
                    return 1;
                }
                return 2;
            case 4:
                if (firstDayOfWeek == 2) {
                    return 2;
                }
                return 3;
            case 5:
                if (firstDayOfWeek == 2) {
                    return 3;
                }
                return 4;
            case 6:
                if (firstDayOfWeek == 2) {
                    return 4;
                }
                return 5;
            case 7:
                if (firstDayOfWeek == 2) {
                    return 5;
                }
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Cached in mediumTypeface on first use, the same way getLightTypeface caches its font.
     */
    public static Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotomedium.ttf");
        }
        return mediumTypeface;
    }

    /**
     * Shows nothing for an empty list or a null activity. One record shows that badge's name and
     * image. Two records show both badges, with the higher-ranked one named. Three or more feature
     * up to three badges chosen by pickBestBadge. The banner has duration 3000 and is shown with
     * an OpenDetailListener for best.
     */
    public static void showAchievementNotification(BaseToolbarActivity activity, List<Sample> list) {
        if (list.size() != 0 && activity != null) {
            BannerMessage bannerMessage = new BannerMessage();
            bannerMessage.duration = 3000;
            app.model.workout.Tile best;
            if (list.size() == 1) {
                // Each record is matched to its badge through its count field.
                best = MediaHelper.achievements.findAchievement(list.get(0).count);
                int iconSize = AppNavigator.getInstance().imageCache.dp(50);
                bannerMessage.title = best.transitionName;
                bannerMessage.body = activity.getString(R.string.achievement_event_description);
                bannerMessage.image = MediaHelper.decodeSampledResource(activity, best.achievementId, iconSize, iconSize);
            } else if (list.size() == 2) {
                app.model.workout.Tile second = MediaHelper.achievements.findAchievement(list.get(0).count);
                best = MediaHelper.achievements.findAchievement(list.get(1).count);
                // Rank is 3 for kind 4, 2 for kind 2 and 1 otherwise. The swap leaves best with
                // the higher rank, or on equal rank the higher achievementId. A kind 2 and a kind
                // 4 badge therefore always put the kind 4 one in best, whatever their order in the
                // list.
                int secondRank;
                if (second.kind == 4) {
                    secondRank = 3;
                } else if (second.kind == 2) {
                    secondRank = 2;
                } else {
                    secondRank = 1;
                }
                int bestRank;
                if (best.kind == 4) {
                    bestRank = 3;
                } else if (best.kind == 2) {
                    bestRank = 2;
                } else {
                    bestRank = 1;
                }
                if (secondRank > bestRank || (secondRank >= bestRank && second.achievementId > best.achievementId)) {
                    app.model.workout.Tile swap = second;
                    second = best;
                    best = swap;
                }
                bannerMessage.title = activity.getString(R.string.new_badges_unlocked);
                // The count argument is fixed at 1 here, the number of badges besides best.
                bannerMessage.body = activity.getString(R.string.received_badges_description, best.transitionName, Integer.valueOf(1));
                bannerMessage.image = MediaHelper.createBadgeBitmap(activity, AppNavigator.getInstance().imageCache.dp(50), best, second, null);
            } else {
                ArrayList<app.model.workout.Tile> badges = new ArrayList<>();
                for (Sample next : list) {
                    app.model.workout.Tile badge = MediaHelper.achievements.findAchievement(next.count);
                    if (badge != null) {
                        badges.add(badge);
                    }
                }
                // Each pick is removed before the next, so no badge is featured twice. Mode 1
                // favours kind 4, mode 2 kind 2 and mode 3 kind 5. Records with no matching badge
                // are skipped, but the body still counts every record as list.size() - 1.
                best = pickBestBadge(badges, 1);
                badges.remove(best);
                app.model.workout.Tile second = pickBestBadge(badges, 2);
                badges.remove(second);
                app.model.workout.Tile third = pickBestBadge(badges, 3);
                bannerMessage.title = activity.getString(R.string.new_badges_unlocked);
                bannerMessage.body = activity.getString(R.string.received_badges_description, best.transitionName, Integer.valueOf(list.size() - 1));
                bannerMessage.image = MediaHelper.createBadgeBitmap(activity, AppNavigator.getInstance().imageCache.dp(50), best, second, third);
            }
            BannerManager bannerManager = new BannerManager(activity.rootLayout);
            bannerManager.showCard(bannerMessage, new OpenDetailListener(bannerManager, activity, best));
        }
    }

    /**
     * Cached in regularTypeface on first use, like the other font getters.
     */
    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotoregular.ttf");
        }
        return regularTypeface;
    }

    /**
     * Shows the requesting user's name and circular avatar, with a CoverActionListener for that
     * tile.
     */
    public static void showFriendRequestNotification(BaseToolbarActivity activity, Tile tile) {
        BannerMessage bannerMessage = new BannerMessage();
        bannerMessage.title = tile.name;
        bannerMessage.body = activity.getString(R.string.friend_request_label);
        bannerMessage.image = MediaHelper.toCircle(tile.getImage());
        new BannerManager(activity.rootLayout).showCard(bannerMessage, new CoverActionListener(activity, tile));
    }

    /**
     * Above 160 dpi the thin font is loaded. At 160 or below the light typeface is used, and
     * thinTypeface then points to that same object. Either choice is cached for the life of the
     * process.
     */
    public static Typeface getThinTypeface(Context context) {
        if (thinTypeface == null) {
            if (ScreenMetrics.densityDpi > 160) {
                thinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotothin.ttf");
            } else {
                thinTypeface = getLightTypeface(context);
            }
        }
        return thinTypeface;
    }

    /**
     * Returns the users row with this remote_id, taking the lowest local_id when several match, or
     * null when none does. Unlike loadUsers it does not load the avatar image.
     */
    public static Tile findUserByRemoteId(long remoteId) {
        Tile tile;
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        Cursor cursor = writableDatabase.query("users", null, "remote_id = ?", new String[]{String.valueOf(remoteId)}, null, null, "local_id ASC");
        if (cursor.moveToFirst()) {
            int localIdIndex = cursor.getColumnIndex("local_id");
            int remoteIdIndex = cursor.getColumnIndex("remote_id");
            int nameIndex = cursor.getColumnIndex("name");
            int versionIndex = cursor.getColumnIndex("version");
            int syncDateIndex = cursor.getColumnIndex("sync_date");
            int activityLevelIndex = cursor.getColumnIndex("activity_level");
            int stateIndex = cursor.getColumnIndex("state");
            int requestDateIndex = cursor.getColumnIndex("request_date");
            int friendsCountIndex = cursor.getColumnIndex("friends_count");
            int avatarPathIndex = cursor.getColumnIndex("avatar_path");
            int unreadMessagesIndex = cursor.getColumnIndex("unread_messages");
            tile = new Tile();
            tile.localId = cursor.getLong(localIdIndex);
            tile.remoteId = cursor.getInt(remoteIdIndex);
            tile.name = cursor.getString(nameIndex);
            tile.version = cursor.getInt(versionIndex);
            tile.syncDate = cursor.getLong(syncDateIndex);
            tile.activityLevel = cursor.getInt(activityLevelIndex);
            tile.state = cursor.getInt(stateIndex);
            tile.requestDate = cursor.getLong(requestDateIndex);
            tile.friendsCount = cursor.getInt(friendsCountIndex);
            tile.avatarPath = cursor.getString(avatarPathIndex);
            tile.unreadMessages = cursor.getInt(unreadMessagesIndex);
        } else {
            tile = null;
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return tile;
    }

    /**
     * Overwrites the row with a matching local_id, writing tile.level into the new_messages
     * column. A local_id that matches no row changes nothing and raises no error.
     */
    public static void updateUser(Tile tile) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("remote_id", Long.valueOf(tile.remoteId));
        contentValues.put("name", tile.name);
        contentValues.put("version", Integer.valueOf(tile.version));
        contentValues.put("sync_date", Long.valueOf(tile.syncDate));
        contentValues.put("activity_level", Integer.valueOf(tile.activityLevel));
        contentValues.put("state", Integer.valueOf(tile.state));
        contentValues.put("request_date", Long.valueOf(tile.requestDate));
        contentValues.put("friends_count", Integer.valueOf(tile.friendsCount));
        contentValues.put("avatar_path", tile.avatarPath);
        contentValues.put("new_messages", Integer.valueOf(tile.level));
        contentValues.put("unread_messages", Integer.valueOf(tile.unreadMessages));
        writableDatabase.update("users", contentValues, "local_id = ?", new String[]{String.valueOf(tile.localId)});
        DatabaseManager.getInstance().release();
    }

    // Builds the provider graph and throws when the components contain a dependency cycle.
    public static void resolveDependencyGraph(List<d_2<?>> list) {
        // Maps each provided type key to the set of nodes that provide it. A second provider for
        // the same key throws unless that key's b flag is set, and the flag comes from
        // !component.b().
        HashMap<d.f.d.j.q, Set<d.f.d.j.p>> providers = new HashMap<>(list.size());
        for (d_2 component : list) {
            d.f.d.j.p node = new d.f.d.j.p(component);
            for (Object provided : component.a_4) {
                Class type = (Class) provided;
                d.f.d.j.q key = new d.f.d.j.q(type, !component.b(), null);
                if (!providers.containsKey(key)) {
                    providers.put(key, new HashSet<>());
                }
                Set<d.f.d.j.p> nodes = providers.get(key);
                if (!nodes.isEmpty() && !key.b) {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
                }
                nodes.add(node);
            }
        }
        for (Set<d.f.d.j.p> nodes : providers.values()) {
            for (d.f.d.j.p node : nodes) {
                // Only dependencies whose c field is 0 become edges. Each edge links the node to
                // every provider of the wanted key through node.b, and back through that
                // provider's c set. A dependency with no provider is skipped.
                for (r dependency : node.a.b) {
                    if (dependency.c != 0) {
                        continue;
                    }
                    Set<d.f.d.j.p> dependencyNodes = providers.get(new d.f.d.j.q(dependency.a_4, dependency.a(), null));
                    if (dependencyNodes == null) {
                        continue;
                    }
                    for (d.f.d.j.p dependencyNode : dependencyNodes) {
                        node.b.add(dependencyNode);
                        dependencyNode.c.add(node);
                    }
                }
            }
        }
        HashSet<d.f.d.j.p> allNodes = new HashSet<>();
        for (Set<d.f.d.j.p> nodes : providers.values()) {
            allNodes.addAll(nodes);
        }
        HashSet<d.f.d.j.p> roots = new HashSet<>();
        for (d.f.d.j.p node : allNodes) {
            if (node.a()) {
                roots.add(node);
            }
        }
        // The nodes for which a() holds seed the work set. Each processed node is removed from the
        // c set of every node in its b set, and any of those that now satisfy a() join the set. If
        // the processed count equals the component count, the graph is accepted. Otherwise the
        // components of nodes that still fail a() and have a non-empty b set go into a
        // DependencyCycleException.
        int processed = 0;
        while (!roots.isEmpty()) {
            d.f.d.j.p node = roots.iterator().next();
            roots.remove(node);
            processed++;
            for (d.f.d.j.p dependencyNode : node.b) {
                dependencyNode.c.remove(node);
                if (dependencyNode.a()) {
                    roots.add(dependencyNode);
                }
            }
        }
        if (processed == list.size()) {
            return;
        }
        ArrayList cycleComponents = new ArrayList<>();
        for (d.f.d.j.p node : allNodes) {
            if (!node.a() && !node.b.isEmpty()) {
                cycleComponents.add(node.a);
            }
        }
        throw new DependencyCycleException(cycleComponents);
    }

    /**
     * Captures the view's relative padding as it is now and passes it, with insetsListener, into
     * the listener set on the view. An attached view asks for insets at once: requestApplyInsets
     * from API 20, requestFitSystemWindows before that. A detached view gets an attach-state
     * listener instead.
     */
    public static void applyPaddingInsets(View view, ViewUtils.OnApplyWindowInsetsListener insetsListener) {
        int paddingStart = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int paddingEnd = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();
        ViewUtils.RelativePadding initialPadding = new ViewUtils.RelativePadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, new d.f.b.d.s.m(insetsListener, initialPadding));
        if (ViewCompat.isAttachedToWindow(view)) {
            if (Build.VERSION.SDK_INT >= 20) {
                view.requestApplyInsets();
            } else {
                view.requestFitSystemWindows();
            }
        } else {
            view.addOnAttachStateChangeListener(new n());
        }
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by display density: 10 dp at density
     * 2.0 gives 20.0 px.
     */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isExtendedLatin(char c) {
        return c >= 128 && c <= 255;
    }

    /**
     * Reads two bytes as a little-endian unsigned value, so {0x34, 0x12} gives 0x1234. Masking
     * each byte with 255 stops sign extension for bytes above 0x7F.
     */
    public static int readUnsignedShortLE(byte[] bytes, int offset) {
        return ((bytes[offset + 1] & 255) << 8) | (bytes[offset] & 255);
    }

    /**
     * True from font scale 1.3 upward; isExtraLargeFont uses 2.0 instead.
     */
    public static boolean isLargeFont(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * second goes through String.valueOf for the capacity, so a null second appends "null" without
     * failing, while a null first throws.
     */
    public static String formatPair(String first, String second) {
        StringBuilder sb = new StringBuilder(first.length() + 1 + String.valueOf(second).length());
        sb.append(first);
        sb.append(":");
        sb.append(second);
        return sb.toString();
    }

    public static boolean isExtraLargeFont(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

    public static final void logError(Object receiver, String message) {
        Intrinsics.checkParameterIsNotNull(receiver, "$this$e");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    public static String joinWithColons(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first.length() + 2 + String.valueOf(second).length() + String.valueOf(third).length());
        sb.append(first);
        sb.append(":");
        sb.append(second);
        sb.append(":");
        sb.append(third);
        return sb.toString();
    }

    /**
     * Accepts the three isBreakChar characters, space, the digits and uppercase A to Z.
     */
    public static boolean isPunctuationOrDigit(char c) {
        return isBreakChar(c) || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }

    /**
     * True only for types 1, 2, 3 and 7.
     */
    public static boolean isTypeGroupA(int type) {
        return type == 1 || type == 7 || type == 2 || type == 3;
    }

    /**
     * Rejects null, the empty string and the three sentinel strings postRemoteRequest returns in
     * place of a body.
     */
    public static boolean isValidToken(String token) {
        if (token == null || token.length() <= 0 || "no_token".equals(token) || "redirect".equals(token) || "no_internet".equals(token)) {
            return false;
        }
        return true;
    }

    /**
     * Fills from fromIndex inclusive to toIndex exclusive. Arrays.fill throws on an inverted or
     * out-of-bounds range.
     */
    public static final <T> void fillArray(T[] array, T element, int fromIndex, int toIndex) {
        Intrinsics.checkParameterIsNotNull(array, "$this$fill");
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    /**
     * The bounds are clamped to the array, so a range partly outside it is checked only where it
     * overlaps, and an empty overlap counts as clear. Only a byte equal to 1 counts as set.
     */
    public static boolean isRangeEmpty(byte[] bytes, int from, int to) {
        int index = Math.max(from, 0);
        int end = Math.min(to, bytes.length);
        while (index < end) {
            if (bytes[index] == 1) {
                return false;
            }
            index++;
        }
        return true;
    }

    // Rounds the costs up and marks every mode that shares the minimum cost.
    public static int accumulateMinimums(float[] costs, int[] rounded, int minimum, byte[] minimums) {
        // With minimum passed as Integer.MAX_VALUE, the first rounded cost always becomes the
        // minimum. A lower cost later clears every mark before marking itself, so at the end
        // minimums[i] is 1 exactly for the modes tied at the returned minimum. Rounded [4, 4, 7,
        // 4, 4, 6] marks 0, 1, 3 and 4.
        Arrays.fill(minimums, (byte) 0);
        for (int index = 0; index < 6; index++) {
            rounded[index] = (int) Math.ceil((double) costs[index]);
            int current = rounded[index];
            if (minimum > current) {
                Arrays.fill(minimums, (byte) 0);
                minimum = current;
            }
            if (minimum == current) {
                minimums[index] = (byte) (minimums[index] + 1);
            }
        }
        return minimum;
    }

    /**
     * Clamps like isRangeEmpty but walks rows from..to of a single column, bounded by
     * bytes.length.
     */
    public static boolean isColumnClear(byte[][] bytes, int column, int from, int to) {
        int index = Math.max(from, 0);
        int end = Math.min(to, bytes.length);
        while (index < end) {
            if (bytes[index][column] == 1) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Only a carriage return, '*' and '>' count.
     */
    public static boolean isBreakChar(char c) {
        return c == '\r' || c == '*' || c == '>';
    }

    /**
     * True only for types 4, 5 and 6.
     */
    public static boolean isTypeGroupB(int type) {
        return type == 5 || type == 6 || type == 4;
    }

    /**
     * Builds a string resource name from a category prefix (2 "da_", 4 "la_", 5 "sa_", otherwise
     * none), a kind part (1 "title_", 2 "title_short_", 3 "desc_", otherwise none) and key.
     * Category 4, kind 2 and key "x" give "la_title_short_x". getIdentifier returns 0 for an
     * unknown name, and getString then throws Resources.NotFoundException.
     */
    public static String getCategoryString(Context context, String key, int category, byte kind) {
        StringBuilder sb = new StringBuilder();
        if (category != 2) {
            if (category != 4) {
                if (category == 5) {
                    sb.append("sa_");
                }
            } else {
                sb.append("la_");
            }
        } else {
            sb.append("da_");
        }
        if (kind != 1) {
            if (kind != 2) {
                if (kind == 3) {
                    sb.append("desc_");
                }
            } else {
                sb.append("title_short_");
            }
        } else {
            sb.append("title_");
        }
        sb.append(key);
        return context.getString(context.getResources().getIdentifier(sb.toString(), "string", "com.drabevik.treadmill"));
    }

    /**
     * Levels 1 to 5 map to the lazy, moderate, active, sporty and athlete strings. Any other level
     * gives an empty string.
     */
    public static String getActivityLevelName(Context context, int level) {
        int resId;
        if (level != 1) {
            if (level != 2) {
                if (level != 3) {
                    if (level != 4) {
                        if (level != 5) {
                            return "";
                        }
                        resId = R.string.activity_level_athlete;
                    } else {
                        resId = R.string.activity_level_sporty;
                    }
                } else {
                    resId = R.string.activity_level_active;
                }
            } else {
                resId = R.string.activity_level_moderate;
            }
        } else {
            resId = R.string.activity_level_lazy;
        }
        return context.getString(resId);
    }

    public static <T> void requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    /**
     * All nine entries get radius, and RoundRectShape reads the first eight as four corner pairs,
     * so every corner has the same radius. With no inner rectangle the shape is drawn solid.
     */
    public static Drawable createRoundedDrawable(int color, float radius) {
        float[] radii = new float[9];
        for (int index = 0; index < 9; index++) {
            radii[index] = radius;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    // Applies a binary patch: each opcode either copies literal bytes from the patch or a range of the source.
    public static void applyPatch(d.f.b.e.a.d.r source, InputStream inputStream, OutputStream outputStream, long outputLength) {
        // One buffer serves every copy, which caps each chunk at 16384 bytes.
        try {
            byte[] buffer = new byte[16384];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 4096);
            DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
            // The stream must start with a fixed magic int and then a version byte of 4. Anything
            // else throws bq before any output is written.
            int magic = dataInputStream.readInt();
            if (magic != -771763713) {
                throw new bq("Unexpected magic=" + String.format("%x", Integer.valueOf(magic)));
            }
            int version = dataInputStream.read();
            if (version != 4) {
                throw new bq("Unexpected version=" + version);
            }
            long written = 0L;
            try {
                // remaining is recomputed before each op from the running written total, so no op
                // can write past outputLength.
                while (true) {
                    long remaining = outputLength - written;
                    int op = dataInputStream.read();
                    // The patch must end with an explicit op 0. Running out of input first throws
                    // "Patch file overrun".
                    if (op == -1) {
                        throw new IOException("Patch file overrun");
                    }
                    if (op == 0) {
                        return;
                    }
                    int length;
                    switch (op) {
                        // Ops 247 and 248, and every op from 1 to 246 in the default branch, copy
                        // literal bytes from the patch itself. 247 reads a 16-bit length and 248 a
                        // 32-bit one. A small op is its own length, so op 5 copies the next five
                        // patch bytes.
                        case 247:
                            length = dataInputStream.readUnsignedShort();
                            copyRawBytes(buffer, dataInputStream, outputStream, length, remaining);
                            break;
                        case 248:
                            length = dataInputStream.readInt();
                            copyRawBytes(buffer, dataInputStream, outputStream, length, remaining);
                            break;
                        // Ops 249 to 255 copy from source and differ only in field widths. 249 has
                        // a 16-bit offset and an 8-bit length, 250 16/16, 251 16/32, 252 32/8, 253
                        // 32/16, 254 32/32, and 255 a 64-bit offset with a 32-bit length. For 249
                        // with offset 256 and length 10, source bytes 256..265 are written. Wider
                        // fields are read signed, so a negative offset or length is rejected in
                        // copyPatchSegment.
                        case 249: {
                            long offset = dataInputStream.readUnsignedShort();
                            length = dataInputStream.read();
                            if (length == -1) {
                                throw new IOException("Unexpected end of patch");
                            }
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 250: {
                            long offset = dataInputStream.readUnsignedShort();
                            length = dataInputStream.readUnsignedShort();
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 251: {
                            long offset = dataInputStream.readUnsignedShort();
                            length = dataInputStream.readInt();
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 252: {
                            long offset = dataInputStream.readInt();
                            length = dataInputStream.read();
                            if (length == -1) {
                                throw new IOException("Unexpected end of patch");
                            }
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 253: {
                            long offset = dataInputStream.readInt();
                            length = dataInputStream.readUnsignedShort();
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 254: {
                            long offset = dataInputStream.readInt();
                            length = dataInputStream.readInt();
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        case 255: {
                            long offset = dataInputStream.readLong();
                            length = dataInputStream.readInt();
                            copyPatchSegment(buffer, source, outputStream, offset, length, remaining);
                            break;
                        }
                        default:
                            length = op;
                            copyRawBytes(buffer, dataInputStream, outputStream, length, remaining);
                            break;
                    }
                    // written grows by each op's length, so the next remaining shrinks
                    // accordingly.
                    written += (long) length;
                }
            } finally {
                // flush runs whether the ops end normally or with an error.
                outputStream.flush();
            }
        } catch (Throwable error) {
            // Every error, checked ones included, is rethrown unchanged through sneakyThrow,
            // although the method declares no exceptions.
            throw sneakyThrow(error);
        }
    }

    /**
     * Same day in the default time zone with the time set to midnight. Unlike getStartOfDayMillis
     * it returns the Calendar itself.
     */
    public static Calendar getCalendarForDay(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance;
    }

    /**
     * fraction 0 gives start and 1 gives end; 0.25 between 0 and 8 gives 2. Values outside 0..1
     * extrapolate past the ends.
     */
    public static float lerp(float start, float end, float fraction) {
        return (fraction * end) + ((1.0f - fraction) * start);
    }

    public static Drawable createOvalDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Returns the resolved value's raw data whatever its type, or defaultValue when attr does not
     * resolve.
     */
    public static int getThemeIntOrDefault(Context context, int attr, int defaultValue) {
        TypedValue resolveThemeAttr = resolveThemeAttr(context, attr);
        return resolveThemeAttr != null ? resolveThemeAttr.data : defaultValue;
    }

    /**
     * Minutes are truncated, not rounded: 5,400,000 ms is 1.5 h and gives "1h 30m", while
     * 5,399,999 ms gives "1h 29m".
     */
    public static String formatDuration(long millis) {
        float hours = ((float) millis) / 3600000.0f;
        int wholeHours = (int) hours;
        return wholeHours + "h " + String.format("%02d", Integer.valueOf((int) ((hours - ((float) wholeHours)) * 60.0f))) + "m";
    }

    /**
     * Same resolution order as resolveColorStateList, for a plain TypedArray.
     */
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Sizes a hash map so expectedSize entries fit under a 0.75 load factor: 12 gives (int)(12 /
     * 0.75 + 1) = 17. Sizes below 3 just add one, and from 2^30 on the result is
     * Integer.MAX_VALUE. A negative size comes back unchanged.
     */
    public static final int expandSize(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) (((float) expectedSize) / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Marks every daily_steps row of user 1 as unsynced.
     */
    public static void resetDailyStepsSync() {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", Integer.valueOf(0));
        writableDatabase.update("daily_steps", contentValues, "user_id == ?", new String[]{String.valueOf(1)});
        DatabaseManager.getInstance().release();
    }

    /**
     * From API 21 this returns a RippleDrawable that uses pressedColor for pressed, focused and
     * activated states and normalColor otherwise, with drawable as content and no mask. Older
     * versions get a TintStateDrawable with the same two colors.
     */
    public static Drawable createRippleDrawable(int pressedColor, int normalColor, Drawable drawable) {
        ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed},
                {android.R.attr.state_focused}, {android.R.attr.state_activated}, new int[0]},
                new int[]{pressedColor, pressedColor, pressedColor, normalColor});
        if (DeviceInfo.getSdkVersion() >= 21) {
            return new RippleDrawable(colorStateList, drawable, null);
        }
        return new TintStateDrawable(drawable, normalColor, pressedColor);
    }

    /**
     * Marks every achievement_records row whose user_id is 1 as unsynced.
     */
    public static void resetAchievementSync() {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", Integer.valueOf(0));
        writableDatabase.update("achievement_records", contentValues, "user_id = ?", new String[]{String.valueOf(1)});
        DatabaseManager.getInstance().release();
    }

    /**
     * The ripple uses pressedColor only for the given state set. The pre-21 path does not use
     * states.
     */
    public static Drawable createRippleDrawableForStates(int pressedColor, int normalColor, Drawable drawable, int[] states) {
        if (DeviceInfo.getSdkVersion() >= 21) {
            return new RippleDrawable(new ColorStateList(new int[][]{states}, new int[]{pressedColor}), drawable, null);
        }
        return new TintStateDrawable(drawable, normalColor, pressedColor);
    }

    /**
     * Copies copyLength bytes from the patch stream itself, through buffer, in chunks of up to
     * 16384. A negative length or one above outputRemaining throws first. readFully reaching the
     * end of the stream becomes "patch underrun".
     */
    public static void copyRawBytes(byte[] buffer, DataInputStream dataInputStream, OutputStream outputStream, int copyLength, long outputRemaining) throws IOException {
        if (copyLength < 0) {
            throw new IOException("copyLength negative");
        }
        if (copyLength > outputRemaining) {
            throw new IOException("Output length overrun");
        }
        while (copyLength > 0) {
            try {
                int chunk = Math.min(copyLength, 16384);
                dataInputStream.readFully(buffer, 0, chunk);
                outputStream.write(buffer, 0, chunk);
                copyLength -= chunk;
            } catch (EOFException e) {
                throw new IOException("patch underrun");
            }
        }
    }

    /**
     * Before API 21 a StateListDrawable fills the pressed or focused state with pressedColor and
     * otherwise shows drawable. StateListDrawable picks the first matching entry, so the wild card
     * has to stay last.
     */
    public static Drawable createStateDrawable(int pressedColor, Drawable drawable) {
        ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed},
                {android.R.attr.state_focused}, {android.R.attr.state_activated}, new int[0]},
                new int[]{pressedColor, pressedColor, pressedColor, 0});
        if (DeviceInfo.getSdkVersion() >= 21) {
            return new RippleDrawable(colorStateList, drawable, null);
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);
        return stateListDrawable;
    }

    /**
     * Codes 3, 5, 9, 14, 15 and 16 map to the PorterDuff modes shown; every other value returns
     * defaultMode.
     */
    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode defaultMode) {
        PorterDuff.Mode mode;
        if (value == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (value == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (value == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        switch (value) {
            case 14:
                mode = PorterDuff.Mode.MULTIPLY;
                break;
            case 15:
                mode = PorterDuff.Mode.SCREEN;
                break;
            case 16:
                mode = PorterDuff.Mode.ADD;
                break;
            default:
                return defaultMode;
        }
        return mode;
    }

    /**
     * Like createStateDrawable for the given states, except that before API 21 a null drawable
     * becomes a transparent ColorDrawable.
     */
    public static Drawable createStateDrawableWithStates(int pressedColor, Drawable drawable, int[] states) {
        if (DeviceInfo.getSdkVersion() >= 21) {
            return new RippleDrawable(new ColorStateList(new int[][]{states}, new int[]{pressedColor}), drawable, null);
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        if (drawable == null) {
            drawable = new ColorDrawable(0);
        }
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);
        return stateListDrawable;
    }

    // Adds an empty animator spanning the longest child so the set lasts as long as all of them.
    public static void playAnimatorsTogether(AnimatorSet animatorSet, List<Animator> list) {
        int size = list.size();
        long totalDuration = 0;
        for (int index = 0; index < size; index++) {
            Animator animator = list.get(index);
            // Each child spans its start delay plus its duration. Children of 100 + 300 and 0 +
            // 500 make the placeholder 500 long.
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        Animator placeholder = ValueAnimator.ofInt(0, 0);
        placeholder.setDuration(totalDuration);
        // list is modified in place, so it must be mutable, and the caller sees the extra animator
        // at index 0.
        list.add(0, placeholder);
        animatorSet.playTogether(list);
    }

    /**
     * Rounds the millisecond gap to whole days and adds one, so both ends count. Equal times give
     * 1, and a 36-hour gap gives round(1.5) + 1 = 3.
     */
    public static int daysBetween(long from, long to) {
        return (int) Math.round(((double) (to - from)) / 8.64E7d) + 1;
    }

    /**
     * resolveRefs is true, so references are followed to the final value. Null means the theme
     * does not define attr.
     */
    public static TypedValue resolveThemeAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * Type 18 is TypedValue.TYPE_INT_BOOLEAN. A value of any other type is ignored and
     * defaultValue is returned.
     */
    public static boolean getThemeBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue resolveThemeAttr = resolveThemeAttr(context, attr);
        if (resolveThemeAttr != null && resolveThemeAttr.type == 18) {
            return resolveThemeAttr.data != 0;
        }
        return defaultValue;
    }

    /**
     * A negative id is written with "m" in place of the minus sign: -7 gives "achievement_m7" and
     * 7 gives "achievement_7".
     */
    public static String achievementKey(int id) {
        StringBuilder builder = new StringBuilder();
        builder.append("achievement_");
        if (id < 0) {
            builder.append("m");
            id = Math.abs(id);
        }
        builder.append(String.valueOf(id));
        return builder.toString();
    }

    /**
     * Returns the raw data of the resolved value. If attr does not resolve, it throws
     * IllegalArgumentException naming componentName and the attribute's resource name.
     */
    public static int requireThemeColor(Context context, int attr, String componentName) {
        TypedValue resolveThemeAttr = resolveThemeAttr(context, attr);
        if (resolveThemeAttr != null) {
            return resolveThemeAttr.data;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", componentName, context.getResources().getResourceName(attr)));
    }

    /**
     * Buckets by elapsed time: up to 10 s is just now, then seconds under a minute, minutes under
     * an hour, hours under a day, days under six days, and formatDayLabel beyond that. A time in
     * the future gives a negative elapsed and so "just now".
     */
    public static String formatRelativeTime(Context context, long millis) {
        long elapsed = System.currentTimeMillis() - millis;
        if (elapsed < 60000) {
            if (elapsed <= 10000) {
                return context.getString(R.string.just_now);
            }
            return context.getString(R.string.x_seconds_ago, Long.valueOf(elapsed / 1000));
        } else if (elapsed < 3600000) {
            // The singular string is chosen by rounding, while the plural count is truncated. 89 s
            // rounds to one minute and uses minute_ago.
            if (Math.round(((float) elapsed) / 60000.0f) == 1) {
                return context.getString(R.string.minute_ago);
            }
            return context.getString(R.string.x_minutes_ago, Long.valueOf(elapsed / 60000));
        } else if (elapsed < 86400000) {
            if (Math.round(((float) elapsed) / 3600000.0f) == 1) {
                return context.getString(R.string.hour_ago);
            }
            return context.getString(R.string.x_hours_ago, Long.valueOf(elapsed / 3600000));
        } else if (elapsed < 518400000) {
            if (Math.round(((float) elapsed) / 8.64E7f) == 1) {
                return context.getString(R.string.day_ago);
            }
            return context.getString(R.string.x_days_ago, Long.valueOf(elapsed / 86400000));
        } else {
            return formatDayLabel(context, new CalendarDate(millis));
        }
    }

    /**
     * Same resolution order as resolveColorStateList, returning a Drawable.
     */
    public static Drawable getDrawableFromArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    public static long getAppStartTime() {
        Calendar instance = Calendar.getInstance();
        // The result is midnight in the local zone.
        instance.set(Calendar.YEAR, 2014);
        instance.set(Calendar.MONTH, Calendar.SEPTEMBER);
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * Acquires the database for a single insert; entry.id receives the new row id when the insert
     * succeeds.
     */
    public static void saveEvent(Entry entry) {
        insertEvent(DatabaseManager.getInstance().acquire().getWritableDatabase(), new ContentValues(), entry);
        DatabaseManager.getInstance().release();
    }

    /**
     * Strips an optional "_<digits>" together with the .apk suffix, then maps the name.
     * "base-master" gives "", "base-xxhdpi" gives "config.xxhdpi", "feature-master" gives
     * "feature", and "feature-en_2.apk" gives "feature.config.en". A file not ending in .apk
     * throws.
     */
    public static String getSplitName(File file) {
        if (file.getName().endsWith(".apk")) {
            String splitName = file.getName().replaceFirst("(_\\d+)?\\.apk", "");
            if (splitName.equals("base-master")) {
                return "";
            }
            if (splitName.startsWith("base-")) {
                return splitName.replace("base-", "config.");
            }
            return splitName.replace("-", ".config.").replace(".config.master", "");
        }
        throw new IllegalArgumentException("Non-apk found in splits directory.");
    }

    /**
     * 31 days or fewer give 5, 32 to 367 give 6, and 368 or more give 7.
     */
    public static int mapDayCountToRows(int days) {
        if (days <= 31) {
            return 5;
        }
        if (days <= 31 || days >= 368) {
            return 7;
        }
        return 6;
    }

    /**
     * One ContentValues is reused because insertEvent clears it for each entry. The inserts run
     * without a transaction.
     */
    public static void saveEvents(ArrayList<Entry> entries) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        for (Entry entry : entries) {
            insertEvent(writableDatabase, contentValues, entry);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * getRawOffset leaves out daylight saving, so this is the zone's standard offset: +5:30 gives
     * 5.5.
     */
    public static float getTimezoneOffsetHours() {
        return ((float) TimeZone.getDefault().getRawOffset()) / 3600000.0f;
    }

    public static <T> T requireNonNullMessage(T value, String message) {
        if (value != null) {
            return value;
        }
        throw new NullPointerException(message);
    }

    /**
     * Always animates the widget's reveal property toward a circle of endRadius at centerX,
     * centerY. From API 21 it also runs the framework circular reveal from the widget's current
     * radius, so the widget must be a View and must already hold RevealInfo.
     */
    public static Animator createRevealAnimator(CircularRevealWidget widget, float centerX, float centerY, float endRadius) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(widget, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius)});
        if (DeviceInfo.getSdkVersion() >= 21) {
            CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
            if (revealInfo != null) {
                float startRadius = revealInfo.radius;
                Animator circularReveal = ViewAnimationUtils.createCircularReveal((View) widget, (int) centerX, (int) centerY, startRadius, endRadius);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(revealAnimator, circularReveal);
                return animatorSet;
            }
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        return revealAnimator;
    }

    /**
     * Counts calendar-month steps: month 11 of one year to month 1 of the next gives 12 + (1 - 11)
     * = 2.
     */
    public static int monthsBetween(int startYear, int startMonth, int endYear, int endMonth) {
        return ((endYear - startYear) * 12) + (endMonth - startMonth);
    }

    /**
     * Truncates to whole thousands or millions: 1,500 gives "1k" and 2,500,000 gives "2m".
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return (count / 1000) + "k";
        }
        return (count / 1000000) + "m";
    }

    /**
     * Midnight of the same day in the default time zone, in milliseconds.
     */
    public static long getStartOfDayMillis(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * Two little-endian shorts form 32 bits. The shifted value can turn negative as an int, so the
     * final mask with 0xFFFFFFFF keeps it unsigned: bytes FF FF FF FF give 4294967295.
     */
    public static long readUnsignedIntLE(byte[] bytes, int offset) {
        return ((long) (readUnsignedShortLE(bytes, offset) | (readUnsignedShortLE(bytes, offset + 2) << 16))) & 4294967295L;
    }

    /**
     * Does nothing below API 21.
     */
    public static void setViewTransitionName(View view, String transitionName) {
        if (DeviceInfo.getSdkVersion() >= 21) {
            view.setTransitionName(transitionName);
        }
    }

    /**
     * Pattern ",###" groups digits in threes with the locale's separator and shows no fraction.
     * The locale is fixed at the first call.
     */
    public static String formatNumber(long number) {
        if (decimalFormat == null) {
            decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            decimalFormat.applyPattern(",###");
        }
        return decimalFormat.format(number);
    }

    public static void deleteAchievementRecords(long userId) {
        DatabaseManager.getInstance().acquire().getWritableDatabase().delete("achievement_records", "user_id = ?", new String[]{String.valueOf(userId)});
        DatabaseManager.getInstance().release();
    }

    /**
     * Returns the only element. An empty array throws NoSuchElementException, and two or more
     * elements throw IllegalArgumentException.
     */
    public static final char singleChar(char[] chars) {
        Intrinsics.checkParameterIsNotNull(chars, "$this$single");
        int length = chars.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else if (length == 1) {
            return chars[0];
        } else {
            throw new IllegalArgumentException("Array has more than one element.");
        }
    }

    public static void deleteDailySteps(long userId) {
        DatabaseManager.getInstance().acquire().getWritableDatabase().delete("daily_steps", "user_id = ?", new String[]{String.valueOf(userId)});
        DatabaseManager.getInstance().release();
    }

    /**
     * Pressed and focused show pressed, and everything else shows normal. The wild-card entry
     * comes last because the first match wins.
     */
    public static Drawable createPressedStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        stateListDrawable.addState(StateSet.WILD_CARD, normal);
        return stateListDrawable;
    }

    /**
     * A Result.Failure rethrows its exception unchecked; any other value, a successful result,
     * returns normally.
     */
    public static final void throwIfFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static void deleteEvent(long id) {
        DatabaseManager.getInstance().acquire().getWritableDatabase().delete("events", "_id = ?", new String[]{String.valueOf(id)});
        DatabaseManager.getInstance().release();
    }

    /**
     * The pressed state gets pressedColor, and the empty state set matches everything else with
     * normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]}, new int[]{pressedColor, normalColor});
    }

    /**
     * buildIdClauses turns ids into one or more IN-lists, and each runs its own UPDATE with no
     * transaction around them.
     */
    public static void markDaySynced(ArrayList<Long> ids, boolean synced) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        String[] idClauses = ImageMath.buildIdClauses(ids);
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", Integer.valueOf(synced ? 1 : 0));
        for (int index = 0; index < idClauses.length; index++) {
            writableDatabase.update("daily_steps", contentValues, "day_id IN " + idClauses[index], null);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Each IN-list from buildIdClauses runs its own DELETE with no transaction around them.
     */
    public static void deleteEventsByIds(ArrayList<Long> ids) {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().acquire().getWritableDatabase();
        String[] idClauses = ImageMath.buildIdClauses(ids);
        for (int index = 0; index < idClauses.length; index++) {
            writableDatabase.delete("events", "_id IN " + idClauses[index], null);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * The year that the calendar's week number belongs to: late December days in week 1 belong to
     * the next year, early January days in week 52 or 53 to the year before.
     */
    public static int getWeekYear(Calendar c) {
        return getWeekYear(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * month uses Calendar's zero-based constants. Week 1 in December moves to year + 1, and week
     * 52 or 53 in January moves to year - 1; every other case keeps year.
     */
    public static int getWeekYear(int year, int month, int week) {
        if (week == 1 && month == Calendar.DECEMBER) {
            return year + 1;
        }
        if (week >= 52 && month == Calendar.JANUARY) {
            return year - 1;
        }
        return year;
    }

    /**
     * Today at midnight in the default time zone, returned as a Calendar.
     */
    public static Calendar getStartOfToday() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance;
    }

    /**
     * Returns null when the tint list or the mode is missing. Otherwise the color is taken for the
     * drawable's current state, or 0 when no state matches.
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (colorStateList == null || mode == null) {
            return null;
        }
        return new PorterDuffColorFilter(colorStateList.getColorForState(drawable.getState(), 0), mode);
    }

    /**
     * Deletes every hourly_steps row, whatever its date.
     */
    public static void deleteAllHourlySteps() {
        DatabaseManager.getInstance().acquire().getWritableDatabase().delete("hourly_steps", null, null);
        DatabaseManager.getInstance().release();
    }

    public static void deleteUser(long localId) {
        DatabaseManager.getInstance().acquire().getWritableDatabase().delete("users", "local_id = ?", new String[]{String.valueOf(localId)});
        DatabaseManager.getInstance().release();
    }

    /**
     * State 1 is COMPONENT_ENABLED_STATE_ENABLED and 2 is DISABLED. An enabled component is left
     * alone, and a disabled one is enabled directly. In the default state, flag 512 includes
     * disabled components in the lookup. The component is then enabled only when its manifest
     * entry is missing or not enabled, or the package is not found.
     */
    public static void enableComponentIfNeeded(PackageManager packageManager, ComponentName componentName, int flags) {
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
        if (componentEnabledSetting != 1) {
            if (componentEnabledSetting != 2) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags | 512);
                    ComponentInfo[][] componentGroups = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                    ComponentInfo componentInfo = null;
                    for (int group = 0; group < 3 && componentInfo == null; group++) {
                        ComponentInfo[] components = componentGroups[group];
                        if (components != null) {
                            for (ComponentInfo candidate : components) {
                                if (candidate.name.equals(className)) {
                                    componentInfo = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (componentInfo != null && componentInfo.isEnabled()) {
                        return;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            // Sets state 1, enabled, with flag 1, PackageManager.DONT_KILL_APP, so the app process
            // keeps running.
            packageManager.setComponentEnabledSetting(componentName, 1, 1);
        }
    }

    public static boolean isTypeGroupC(int type) {
        return type == 2 || type == 7 || type == 3;
    }

    /**
     * Math.hypot computes the straight-line distance without overflow in the intermediate squares.
     */
    public static float distance2D(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot((double) (x2 - x1), (double) (y2 - y1));
    }

    /**
     * From 5, any other state is allowed; from 6, any but 6 and 5; from 4, any but 4. From 3 only
     * 1, 2, 7 and 8 are allowed, from 2 only 1 and 8, and from any other state nothing.
     */
    public static boolean isTransitionAllowed(int from, int to) {
        if (from == 5) {
            return to != 5;
        }
        if (from == 6 && to != 6 && to != 5) {
            return true;
        }
        if (from == 4 && to != 4) {
            return true;
        }
        if (from == 3 && (to == 2 || to == 7 || to == 1 || to == 8)) {
            return true;
        }
        return from == 2 && (to == 1 || to == 8);
    }

    /**
     * Builds a format such as "%.1f " from decimals and spaced, converts meters to kilometers when
     * inMeters, and divides by 1.609344 for miles when the session is not metric. 5000 m with one
     * decimal gives "5.0 " in x_km or "3.1 " in x_mile.
     */
    public static String formatDistance(Context context, float distance, boolean inMeters, int decimals, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        sb.append("%.");
        sb.append(decimals);
        sb.append("f");
        if (spaced) {
            sb.append(' ');
        }
        if (inMeters) {
            distance /= 1000.0f;
        }
        if (MediaHelper.session.isMetric()) {
            return context.getString(R.string.x_km, String.format(Locale.getDefault(), sb.toString(), Float.valueOf(distance)));
        }
        return context.getString(R.string.x_mile, String.format(Locale.getDefault(), sb.toString(), Float.valueOf(distance / 1.609344f)));
    }

    /**
     * Pads the hex code to four digits, so 'é' (0xe9) is reported as "0x00e9".
     */
    public static void throwIllegalCharacter(char c) {
        String hexString = Integer.toHexString(c);
        StringBuilder sb = new StringBuilder(hexString);
        sb.insert(0, "0000".substring(0, 4 - hexString.length()));
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + sb.toString() + ")");
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at each call site, so Java's checked-exception rule is met without a
        // throws clause. The cast is erased at runtime and the original throwable propagates
        // unchanged. The declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
