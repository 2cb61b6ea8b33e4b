/*
 * Builds the home feed list. Position 0 is a single header that holds the supplied HomeScreenView,
 * and each later position shows items[position - 1], so every lookup subtracts one. An entry's
 * type code selects both the view built in onCreateViewHolder and the branch that fills it in
 * onBindViewHolder; the holder class built for that type handles its taps. A new type therefore
 * needs matching cases in all three places. Every holder except the header and the day titles
 * extends BaseHolder, which wraps its content in a CardView with a red unread mark. Data comes
 * from static stores on MediaHelper; daily charts whose hourly steps are not loaded yet are filled
 * in later through StepsLoadCallback and StepsRefreshCallback.
 */
package app.feed;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.BarGraphView;
import app.calendar.CompoundAdView;
import app.calendar.HomeScreenView;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.calendar.model.Track;
import app.model.entry.AltitudeEntry;
import app.model.entry.CadenceEntry;
import app.model.entry.CalorieEntry;
import app.model.entry.DistanceEntry;
import app.model.entry.Entry;
import app.model.entry.HeartRateEntry;
import app.model.entry.ImageEntry;
import app.model.entry.IncomeEntry;
import app.model.entry.LabelEntry;
import app.model.entry.PaceEntry;
import app.model.entry.SegmentEntry;
import app.model.entry.SpeedEntry;
import app.model.entry.StepEntry;
import app.model.entry.TimeEntry;
import app.display.DisplayHelper;
import app.fitness.FriendsOfFriendsThread;
import app.friends.EventListPanel;
import app.imaging.BitmapCallback;
import app.imaging.BitmapConsumer;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.sync.StepSyncHandler;
import app.sync.SaveDayTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for position 0. It must differ from every entry type, because an entry whose type
     * equals it would be given the header view.
     */
    private static final int TYPE_HEADER = 101010;

    /**
     * Header view supplied by the owner; onCreateViewHolder uses this same instance as the
     * header's item view.
     */
    public final HomeScreenView clickListener;

    public Context context;
    /**
     * Taken from AppNavigator's imageCache and used for every dp conversion, text size and
     * drawable lookup in the adapter and its holders.
     */
    public DisplayHelper dimens;

    /**
     * Entries shown after the header. It may be null, and then only the header is counted.
     */
    public List<Entry> items;

    public FeedAdapter(Context context, HomeScreenView clickListener) {
        this.context = context;
        // dimens is read from the AppNavigator singleton at construction, so imageCache must
        // already be set when the adapter is built.
        this.dimens = AppNavigator.getInstance().imageCache;
        this.clickListener = clickListener;
    }

    /**
     * The header always has id -1000; every entry uses its own id.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0)
            return -1000L;
        return items.get(position - 1).id;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 returns TYPE_HEADER; any other position returns the entry's own type code,
        // which onCreateViewHolder maps to a layout.
        if (position == 0)
            return TYPE_HEADER;
        return items.get(position - 1).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Header and day-title (type 0) holders do not extend BaseHolder, so they are excluded
        // here; casting them to BaseHolder would throw ClassCastException.
        if (viewType != TYPE_HEADER && viewType != 0) {
            Entry item = items.get(position - 1);
            // The red corner mark is shown only on entries whose seen flag is false. It is set
            // on every bind, so a recycled holder never keeps the previous row's state.
            if (item.seen) {
                ((BaseHolder) holder).cornerMark.setVisibility(View.GONE);
            } else {
                ((BaseHolder) holder).cornerMark.setVisibility(View.VISIBLE);
            }
        }
        Entry entry;
        final TextView textView;
        SpannableString spannable;
        switch (viewType) {
            case 0: {
                entry = items.get(position - 1);
                TextView titleView = (TextView)holder.itemView;
                titleView.setText(AppUtils.formatDayLabel(context, entry.date));
                ShapeDrawable icon;
                // A day that falls on MediaHelper.session.startOfWeek opens a week and gets blue
                // text with a filled circle; every other day gets black text with an outlined
                // circle.
                if (entry.date.toCalendar().get(Calendar.DAY_OF_WEEK) == MediaHelper.session.startOfWeek) {
                    titleView.setTextColor(0xff32acfc);
                    icon = createCircleDrawable(true);
                } else {
                    titleView.setTextColor(Color.BLACK);
                    icon = createCircleDrawable(false);
                }
                // setCompoundDrawables draws with the bounds that createCircleDrawable already
                // set, so those bounds decide the icon's size.
                titleView.setCompoundDrawables(icon, null, null, null);
            } break;
            case 1: {
                final TimeEntry check = (TimeEntry)items.get(position - 1);
                // The TimeEntry value is the key for the day's Track. When no track is found, the
                // row shows zero steps, 0 percent and an empty chart.
                Track track = MediaHelper.calendarSource.findTrack(check.value);
                final ChartHolder holder1 = (ChartHolder) holder;
                if (track != null) {
                    holder1.leftText.setText(createStepsSpan(track.steps, true));
                    // Steps as a percent of the day's interval value, truncated by the int cast.
                    // For example, 7599 steps against 10000 gives 75.99, which is shown as 75. An
                    // interval of 0 makes the float quotient infinite (or NaN when steps are also
                    // 0), and the cast turns that into Integer.MAX_VALUE (or 0).
                    int percent = (int) (100f * ((float) track.steps / MediaHelper.timeline.getIntervalAt(track.unixDate)));
                    holder1.rightText.setText(createPercentSpan(percent));

                    // When hourly values are missing, the chart is cleared first. A SaveDayTask
                    // then runs on the sync handler's executor, and its Request calls
                    // StepsLoadCallback, which either draws the chart or asks for one more load.
                    if (!track.hasData()) {
                        holder1.chart.values = null;
                        holder1.chart.invalidate();
                        StepSyncHandler handler = MediaHelper.syncHandler;
                        StepsLoadCallback innerCallback = new StepsLoadCallback(this, track, holder1);
                        StepSyncHandler.Request wrapper = new StepSyncHandler.Request(innerCallback);
                        handler.executor.submit(new SaveDayTask(handler, track, wrapper));
                    } else {
                        holder1.chart.setData(track.hourlySteps);
                    }
                } else {
                    holder1.leftText.setText(createStepsSpan(0, true));
                    holder1.rightText.setText(createPercentSpan(0));
                    holder1.chart.values = null;
                    holder1.chart.invalidate();
                }
            } break;
            case 2: {
                SegmentEntry check = (SegmentEntry) items.get(position - 1);
                // Weekly figures are cached on the entry. source, value and index are computed
                // only when source is null or index is still -1, and later binds reuse them.
                if (check.source == null || check.index == -1) {
                    // Loads stats for week refreshWeekOfYear() - 1 of the date's week year. The total
                    // shown on the left is the sum of those values.
                    check.source = MediaHelper.calendarSource.getStats(2, 1L, AppUtils.getWeekYear(check.date.year, check.date.month - 1, check.date.refreshWeekOfYear()),
                            0, check.date.refreshWeekOfYear() - 1);
                    // value is the week's total steps; it appears on the left with the weekly
                    // label.
                    check.value = (int) ImageMath.sumValues(check.source.values);
                    Calendar calendar = check.date.toCalendar();
                    // The index is looked up for the date exactly one week before the entry's date.
                    calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    CalendarDate date = new CalendarDate(calendar);
                    // index is whatever countGoalsBeaten returns for that earlier date; it is
                    // shown as the number in the right column.
                    check.index = MediaHelper.calendarSource.countGoalsBeaten(date);
                }
                ChartHolder holder1 = (ChartHolder) holder;
                // The bars come from the cached stats values, so a rebind needs no new lookup.
                holder1.chart.setData(check.source.values);
                holder1.leftText.setText(createStepsSpan(check.value, false));
                textView = holder1.rightText;
                String word = check.index + "\n" + context.getString(R.string.times);
                spannable = new SpannableString(word);
                // Styling starts at offset 1, just after a one-digit count. The newline and the
                // word below it become semi-transparent white at 0.588 of the text size.
                spannable.setSpan(new ForegroundColorSpan(0x88ffffff), 1, spannable.length(), 0);
                spannable.setSpan(new RelativeSizeSpan(0.588f), 1, spannable.length(), 0);
                textView.setText(spannable);
            } break;
            case 3: {
                StepEntry check = (StepEntry)items.get(position - 1);
                final EventHolder holder2 = (EventHolder) holder;
                // The entry value is a friend's localId. A match shows the friend's name, the
                // friend-request line and the friend's image.
                Tile tile = MediaHelper.friendsStore.findByLocalId(check.value);
                if (tile != null) {
                    holder2.adView.setPrimaryText(tile.name);
                    // The format argument is an empty string, so the text's placeholder is filled
                    // with nothing.
                    holder2.adView.setSecondaryText(context.getString(R.string.friend_request, ""));
                    holder2.adView.setImage(tile.getImage());
                }
            } break;
            case 4: {
                CadenceEntry ok = (CadenceEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.goal_change);
                holder2.adView.setRoundImage(icon);
                holder2.adView.setPrimaryText(context.getString(R.string.goal_event_title));
                // ok.value goes straight into the goal description's format argument.
                holder2.adView.setSecondaryText(context.getString(R.string.goal_event_description, ok.value));
            } break;
            case 7: {
                PaceEntry ok = (PaceEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_lvl_change);
                holder2.adView.setRoundImage(icon);
                holder2.adView.setPrimaryText(context.getString(R.string.activity_level_event_title));
                // The activity level code in ok.value is turned into its display name by AppUtils.
                holder2.adView.setSecondaryText(AppUtils.getActivityLevelName(context, ok.value));
            } break;
            case 8: {
                SpeedEntry check = (SpeedEntry)items.get(position - 1);
                // The SpeedEntry value is the achievement key. With no match, the bind stops and
                // the card's views are not touched.
                final app.model.workout.Tile achievement = MediaHelper.achievements.findAchievement(check.value);
                if (achievement == null) break;
                final EventHolder holder2 = (EventHolder)holder;
                holder2.adView.setPrimaryText(achievement.transitionName);
                holder2.adView.setSecondaryText(context.getString(R.string.achievement_event_description));
                // The image carries the achievement's transitionName, so when EventHolder passes
                // the image view to the badge screen, that name identifies the shared element.
                holder2.adView.setImageTransitionName(achievement.transitionName);
                holder2.adView.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The bitmap is requested at 45 dp square, the same size as options.imageSize for
                // event cards, and set on the card when the callback runs. holder.itemView here is
                // the CardView wrapper.
                int imageSize = dimens.dp(45);
                MediaHelper.loadBitmapInto(context, holder.itemView, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        holder2.adView.setImage(bitmap);
                    }
                }, achievement.achievementId, imageSize, imageSize, true);
            } break;
            case 10: {
                AltitudeEntry check = (AltitudeEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Tile tile = MediaHelper.friendsStore.findByLocalId(check.value);
                if (tile != null) {
                    // Name plus localId becomes the image's transition name, used as the
                    // shared element when the profile opens on click.
                    String uid = tile.name + tile.localId;
                    holder2.adView.setImageTransitionName(uid);
                    holder2.adView.setPrimaryText(tile.name);
                    holder2.adView.setSecondaryText(context.getString(R.string.friend_confirm, ""));
                    holder2.adView.setImage(tile.getImage());
                }
            } break;
            case 11: {
                DistanceEntry check = (DistanceEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.best_day);
                holder2.adView.setRoundImage(icon);
                holder2.adView.setPrimaryText(context.getString(R.string.best_day_event_title));
                // The DistanceEntry value is the best day's track key. Its step count fills the
                // description, which is left unset when no track matches.
                Track track = MediaHelper.calendarSource.findTrack(check.value);
                if (track != null) {
                    String steps = context.getString(R.string.best_day_event_description, track.steps);
                    holder2.adView.setSecondaryText(steps);
                }
            } break;
            case 12: {
                HeartRateEntry check = (HeartRateEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.best_week);
                holder2.adView.setRoundImage(icon);
                holder2.adView.setPrimaryText(context.getString(R.string.best_week_event_title));
                // Here the step figure comes from the entry itself, unlike the best-day case,
                // which reads it from a Track.
                String steps = context.getString(R.string.best_week_event_description, check.value);
                holder2.adView.setSecondaryText(steps);
            } break;
            case 13: {
                IncomeEntry ok = (IncomeEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                holder2.adView.setPrimaryText(context.getString(R.string.near_prev_week_event_title));
                holder2.adView.setSecondaryText(context.getString(R.string.near_prev_week_event_description, ok.value));
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.nearly_prev_week_steps);
                holder2.adView.setRoundImage(icon);
            } break;
            case 14: {
                final EventHolder holder2 = (EventHolder)holder;
                holder2.adView.setPrimaryText(context.getString(R.string.surpass_prev_week_event_title));
                // This event has no entry data to show; only fixed strings and an icon are set.
                holder2.adView.setSecondaryText(context.getString(R.string.surpass_prev_week_event_description));
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.surpass_prev_week_steps);
                holder2.adView.setRoundImage(icon);
            } break;
            case 15: {
                CalorieEntry check = (CalorieEntry) items.get(position - 1);
                final EventHolder holder2 = (EventHolder)holder;
                Calendar calendar = Calendar.getInstance();
                // check.value is used as a Calendar DAY_OF_WEEK constant (1 is SUNDAY through 7 is
                // SATURDAY). For example, 2 sets Calendar.MONDAY, which getDisplayName shows as
                // "Monday" under an English default locale.
                calendar.set(Calendar.DAY_OF_WEEK, check.value);
                String weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.best_day_of_the_week);
                holder2.adView.setRoundImage(icon);
                holder2.adView.setPrimaryText(context.getString(R.string.best_day_of_week_event_title, weekday));
                // The step count comes from the track found by dayId, not by the entry's
                // value. If no track matches, the description is not set.
                Track track = MediaHelper.calendarSource.findTrack(check.dayId);
                if (track != null) {
                    holder2.adView.setSecondaryText(context.getString(R.string.best_day_of_week_event_description, weekday, track.steps));
                }
            } break;
            case 16: {
                final ImageEntry check = (ImageEntry) items.get(position - 1);
                final InviteHolder holder3 = (InviteHolder)holder;
                // The invite card shows no name; its second line is the name AppUtils gives to
                // activity level 0.
                holder3.card.setPrimaryText(null);
                holder3.card.setSecondaryText(AppUtils.getActivityLevelName(context, 0));
                // owner is true only when the self friend's localId equals 0.
                boolean owner = 0L == MediaHelper.friendsStore.getSelfFriend().localId;
                boolean confirmed = check.loaded;
                boolean pending = FriendsOfFriendsThread.isCached(0L) || check.visible;
                if (check.pressed) {
                    pending = false;
                }
                boolean friend = false;
                if (!confirmed) {
                    friend = FriendsOfFriendsThread.containsFriend(0L, MediaHelper.friendsStore.friends);
                }
                // Labels are tried in this order: pending, then friend, then confirmed, then
                // owner, else invite. For example, loaded true, not cached, visible false and
                // pressed false give pending false and friend false; confirmed is true, so the
                // label is R.string.pending.
                holder3.label.setText(context.getString(
                        pending ? R.string.friends : friend ? R.string.confirm :
                        confirmed ? R.string.pending :
                        owner ? R.string.me : R.string.invite));

                // The bitmap is also stored on the entry, because InviteHolder's click passes
                // ok.image on to openMutualFriend.
                MediaHelper.loadCachedBitmap(context, null, new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        holder3.card.setImage(bitmap);
                        check.image = bitmap;
                    }
                }, 0L);
            } break;
            case 17: {
                final LabelEntry entry1 = (LabelEntry) items.get(position - 1);
                final ReplyEventHolder holder5 = (ReplyEventHolder) holder;
                // The LabelEntry value is the friend's localId, and its label becomes the second
                // line. Without a matching friend, nothing is set.
                Tile tile = MediaHelper.friendsStore.findByLocalId(entry1.value);
                if (tile != null) {
                    holder5.card.setPrimaryText(tile.name);
                    holder5.card.setSecondaryText(entry1.label);
                    holder5.card.setImage(tile.getImage());
                }
            } break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the header, so a null or empty list still shows the header
        // alone.
        return (items != null ? 1 + items.size() : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // The header is not wrapped in a card, and onBindViewHolder has no branch for it,
                // so it is never rebound here.
                return new EmptyHolder(clickListener);
            case 0:
                // Day titles are a bare TextView; text, color and circle icon are set on each
                // bind.
                TitleHolder holder0 = new TitleHolder(new TextView(context));
                TextView titlePopup = (TextView)holder0.itemView;
                Typeface regular = AppUtils.getRegularTypeface(context);
                titlePopup.setTypeface(regular);
                dimens.applyTextSize(titlePopup, 18);
                titlePopup.setTextColor(Color.BLACK);
                titlePopup.setGravity(Gravity.CENTER_VERTICAL);
                titlePopup.setPadding(dimens.dp(10), dimens.dp(5), 0, dimens.dp(5));
                titlePopup.setCompoundDrawablePadding(dimens.dp(8));
                titlePopup.setLayoutParams(new RecyclerView.LayoutParams(
                                           FrameLayout.LayoutParams.MATCH_PARENT,
                                           FrameLayout.LayoutParams.WRAP_CONTENT));
                return holder0;
            case 1:
            case 2: {
                // Types 1 (daily) and 2 (weekly) share one three-column layout. Daily cards are
                // white (-1 is 0xFFFFFFFF as an ARGB int) with blue text; weekly cards are blue
                // with white text.
                final boolean daily = (viewType == 1);
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(LinearLayout.HORIZONTAL);
                root.setLayoutParams(new FrameLayout.LayoutParams(
                                     FrameLayout.LayoutParams.MATCH_PARENT,
                                     FrameLayout.LayoutParams.WRAP_CONTENT));
                // root becomes the card's child, and the holder's itemView is the CardView that
                // BaseHolder creates around it.
                ChartHolder holder2 = new ChartHolder(root, daily ? -1 : 0xff448aff);
                TextView left = new TextView(context);
                holder2.leftText = left;
                dimens.applyTextSize(left, 22);
                left.setTextColor(daily ? 0xff32acfc : Color.WHITE);
                left.setGravity(Gravity.CENTER_VERTICAL);
                // Each column has zero width and a weight of 0.33, 0.34 or 0.33, so the row's
                // width is split about evenly after margins. The side texts are 110 dp tall, and
                // the graph is 80 dp with 15 dp top and bottom margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dimens.dp(110));
                params.weight = (float)0.33;
                params.leftMargin = dimens.dp(10);
                left.setLayoutParams(params);
                root.addView(left);

                BarGraphView graph = new BarGraphView(context);
                holder2.chart = graph;
                graph.setBarColor(daily ? 0xff7abaf6 : Color.WHITE);
                LinearLayout.LayoutParams graphLp = new LinearLayout.LayoutParams(0, dimens.dp(80));
                graphLp.weight = (float)0.34;
                graphLp.setMargins(0, dimens.dp(15), 0, dimens.dp(15));
                graph.setLayoutParams(graphLp);
                root.addView(graph);

                TextView right = new TextView(context);
                holder2.rightText = right;
                dimens.applyTextSize(right, 22);
                right.setTextColor(daily ? 0xff32acfc : Color.WHITE);
                right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dimens.dp(110));
                lp.weight = (float)0.33;
                lp.rightMargin = dimens.dp(10);
                right.setLayoutParams(lp);
                root.addView(right);

                return holder2;
            }
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                // All these event types share one CompoundAdView layout; only the content set in
                // onBindViewHolder differs.
                CompoundAdView.Options options = new CompoundAdView.Options();
                options.centered = false;
                options.roundImage = true;
                options.imageSize = dimens.dp(45);
                options.primaryTextColor = Color.BLACK;
                options.primaryTextSize = 16;
                options.secondaryTextColor = 0xff717171;
                options.secondaryTextSize = 14;
                options.textMargin = 10;

                CompoundAdView card = new CompoundAdView(context, options);
                EventHolder holder2 = new EventHolder(card);
                // adView is assigned here because EventHolder's constructor does not set it, and
                // every bind and click for these types reads it.
                holder2.adView = card;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                         FrameLayout.LayoutParams.MATCH_PARENT,
                                         dimens.dp(55));
                params.setMargins(dimens.dp(10), dimens.dp(5), dimens.dp(10), dimens.dp(5));
                card.setLayoutParams(params);
                return holder2;
            }
            case 16: {
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(LinearLayout.HORIZONTAL);
                InviteHolder holder4 = new InviteHolder(root);
                holder4.container = root;
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                                     0, ViewGroup.LayoutParams.MATCH_PARENT);
                // Zero width with weight 1 lets the card take whatever width the single-line label
                // leaves.
                cardLp.weight = 1;

                CompoundAdView.Options options = new CompoundAdView.Options();
                options.centered = false;
                options.roundImage = true;
                options.imageSize = dimens.dp(45);
                options.primaryTextColor = Color.BLACK;
                options.primaryTextSize = 16;
                options.secondaryTextColor = 0xff717171;
                options.secondaryTextSize = 14;
                options.textMargin = 10;

                CompoundAdView card = new CompoundAdView(context, options);
                card.setLayoutParams(cardLp);
                root.addView(card);
                holder4.card = card;

                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tlp.gravity = Gravity.CENTER_VERTICAL;
                TextView label = new TextView(context);
                label.setSingleLine();
                label.setTextColor(0xff1b70d8);
                dimens.applyTextSize(label, 16);
                label.setLayoutParams(tlp);

                root.addView(label);
                holder4.label = label;

                // The 55 dp height and the 10/5 dp margins match the plain event cards.
                FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dimens.dp(55));
                rlp.setMargins(dimens.dp(10), dimens.dp(5), dimens.dp(10), dimens.dp(5));
                holder4.container.setLayoutParams(rlp);

                return holder4;

            }
            case 17: {
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(LinearLayout.HORIZONTAL);
                // The reply icon sits to the right of the card.
                root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                ReplyEventHolder holder5 = new ReplyEventHolder(root);

                CompoundAdView.Options options = new CompoundAdView.Options();
                options.centered = false;
                options.roundImage = true;
                options.imageSize = dimens.dp(45);
                options.primaryTextColor = Color.BLACK;
                options.primaryTextSize = 16;
                options.secondaryTextColor = 0xff717171;
                options.secondaryTextSize = 14;
                options.textMargin = 10;

                CompoundAdView card = new CompoundAdView(context, options);
                holder5.card = card;
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.dp(55));
                cardLp.setMargins(dimens.dp(10), dimens.dp(5), dimens.dp(10), dimens.dp(5));
                card.setLayoutParams(cardLp);
                root.addView(card);

                ImageView icon = new ImageView(context);
                holder5.icon = icon;
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The icon has no listener of its own, so taps on it reach the row's listener.
                icon.setImageDrawable(dimens.getDrawable(R.drawable.icon_reply));

                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                iconLp.setMargins(dimens.dp(10), dimens.dp(5), dimens.dp(10), dimens.dp(5));
                iconLp.gravity = Gravity.CENTER_VERTICAL;
                icon.setLayoutParams(iconLp);
                root.addView(icon);

                return holder5;
            }
            default:
                return null;
        }
    }

    /**
     * Returns a blue circle: filled with bounds enlarged by 5 px when withPadding is true,
     * otherwise a 5 px stroke. For example, if dp(1) is 2 and dp(15) is 30, the filled circle gets
     * bounds (2, 2, 35, 35) and the outline gets (2, 2, 30, 30).
     */
    public final ShapeDrawable createCircleDrawable(boolean withPadding) {
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.getPaint().setColor(0xff448aff);
        icon.getPaint().setStyle(withPadding ? Paint.Style.FILL : Paint.Style.STROKE);
        if (!withPadding)
            icon.getPaint().setStrokeWidth(5);
        int crop = (withPadding ? 5 : 0);
        int size = dimens.dp(15) + crop;
        icon.setBounds(dimens.dp(1), dimens.dp(1), size, size);
        return icon;
    }

    /**
     * Two-line text: the percent and a sign, then the goal word. For 75 the text is "75%\n" plus
     * the word, and styling starts at offset 3, after the sign, so only the newline and the word
     * turn gray and shrink to 0.588.
     */
    public final SpannableString createPercentSpan(int percent) {
        String number = String.valueOf(percent);
        String word = number + "%\n" + context.getString(R.string.goal);
        SpannableString spannable = new SpannableString(word);
        spannable.setSpan(new ForegroundColorSpan(0xff717171), number.length() + 1, spannable.length(), 0);
        spannable.setSpan(new RelativeSizeSpan(0.588f), number.length() + 1, spannable.length(), 0);
        return spannable;
    }

    /**
     * Styling starts at the length of the formatted number, that is at the newline, whatever
     * separators formatNumber inserts. The label below turns gray on daily cards or
     * semi-transparent white on weekly ones, at 0.588 size.
     */
    public final SpannableString createStepsSpan(int steps, boolean daily) {
        String number = AppUtils.formatNumber(steps);
        String word = number + "\n" + context.getString(daily ? R.string.daily_steps : R.string.weekly_steps);
        SpannableString spannable = new SpannableString(word);
        spannable.setSpan(new ForegroundColorSpan(daily ? 0xff717171 : 0x88ffffff), number.length(), spannable.length(), 0);
        spannable.setSpan(new RelativeSizeSpan(0.588f), number.length(), spannable.length(), 0);
        return spannable;
    }

    /**
     * Wraps child in an elevated, rounded CardView whose background comes from
     * AppUtils.createStateDrawable with 0xffaaaaaa and the given color. It has 10 dp side margins,
     * 5 dp above and 10 dp below.
     */
    private static CardView createCard(Context context, DisplayHelper dimens, View child, int color) {
        CardView card = new CardView(context, null);
        card.setCardElevation(7);
        card.setRadius(10);
        card.setBackground(AppUtils.createStateDrawable(0xffaaaaaa, new ColorDrawable(color)));
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(
                                     FrameLayout.LayoutParams.MATCH_PARENT,
                                     FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dimens.dp(10), dimens.dp(5), dimens.dp(10), dimens.dp(10));
        card.setLayoutParams(params);
        card.addView(child);
        return card;
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for daily (type 1) and weekly (type 2) rows: two text columns around a bar graph.
     */
    public class ChartHolder extends BaseHolder {

        public TextView leftText, rightText;
        public BarGraphView chart;

        public ChartHolder(View itemView, int background) {
            super(itemView, background);
            // itemView here is the constructor's inner layout, not the card that BaseHolder made,
            // so both views carry this listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View sibling) {
            int[] windowXY = new int[2];
            sibling.getLocationInWindow(windowXY);
            int anchorX = windowXY[0] + (sibling.getWidth() / 2);
            int anchorY = windowXY[1] + (sibling.getHeight() / 2);
            int size = dimens.dp(81);
            // getItemViewType() gives the type this holder was bound with; daily rows open the
            // dashboard and weekly rows open the report screen.
            switch (getItemViewType()) {
                case 1: {
                    // The TimeEntry value is passed to showDashboard. context must be the
                    // MainActivity, as the cast requires.
                    TimeEntry entry = (TimeEntry)items.get(getAdapterPosition() - 1);
                    ((MainActivity)context).screenController.showDashboard(entry.value);
                    AppNavigator.getInstance().logEvent("day_report");
                } break;
                case 2: {
                    SegmentEntry entry = (SegmentEntry) items.get(getAdapterPosition() - 1);
                    Calendar calendar = entry.date.toCalendar();
                    calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
                    calendar.add(Calendar.WEEK_OF_YEAR, -2);
                    // The report covers the week before the entry's week, so the week it is
                    // compared with lies two weeks back; the year is the one that week belongs to.
                    Stats prevStats = MediaHelper.calendarSource.getStats(2, 1L, AppUtils.getWeekYear(calendar), 0, calendar.get(Calendar.WEEK_OF_YEAR));
                    // The current week's stats come from entry.source, which is filled during
                    // bind, before the row can be tapped.
                    Intent intent = new Intent(context, WeeklyReportScreenActivity.class);
                    intent.putExtra("date_extra", entry.date);
                    intent.putExtra("current_steps_array_extra", entry.source);
                    intent.putExtra("prev_steps_array_extra", prevStats);
                    context.startActivity(intent,
                            ActivityOptions.makeCustomAnimation(context, R.anim.activity_enter_slide,
                            R.anim.activity_exit_slide).toBundle());
                } break;
            }
            // After either screen opens, the history panel's showAgain flag is cleared, provided
            // the panel exists.
            EventListPanel panel = ((MainActivity)context).screenController.historyScreen;
            if (panel != null) {
                panel.showAgain = false;
            }
        }
    }

    /**
     * Event cards react to taps only for types 8, 10 and 3; all other types do nothing when
     * tapped.
     */
    public class EventHolder extends BaseHolder {
        public CompoundAdView adView;

        public EventHolder(View itemView) {
            super(itemView, -1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View sibling) {
            Entry entry = items.get(getAdapterPosition() - 1);
            switch (entry.type) {
                case 8: {
                    SpeedEntry check = (SpeedEntry) entry;
                    app.model.workout.Tile achievement = MediaHelper.achievements.findAchievement(check.value);
                    if (achievement != null) {
                        ArrayList<app.model.workout.Tile> list = new ArrayList<>();
                        list.add(achievement);
                        // The list holds just this badge, opened at index 0, with the card's image
                        // view as the shared element.
                        AppNavigator.getInstance().openBadgeDetailWithTransition(AppNavigator.getInstance().currentActivity, list, 0, adView.getImageView());
                        ((MainActivity)context).screenController.historyScreen.showAgain = false;
                    }
                } break;
                case 10: {
                    AltitudeEntry ok = (AltitudeEntry) entry;
                    Tile tile = MediaHelper.friendsStore.findByLocalId(ok.value);
                    if (tile != null) {
                        // Uses the transition name set at bind time from name plus localId.
                        AppNavigator.getInstance().openProfileWithTransition(AppNavigator.getInstance().currentActivity, tile.remoteId, adView.getImageView());
                    }
                } break;
                case 3: {
                    StepEntry check = (StepEntry)entry;
                    Tile tile = MediaHelper.friendsStore.findByLocalId(check.value);
                    if (tile != null) {
                        // Opens the mutual-friend screen with the tile's image, name and activity
                        // level already known.
                        AppNavigator.getInstance().openMutualFriend(context, tile.remoteId, tile.getImage(), tile.name, tile.activityLevel, false, true);
                    }
                } break;
            }
        }
    }

    /**
     * Row for reply events (type 17); a tap opens a chat with the friend found from the entry's
     * localId.
     */
    public class ReplyEventHolder extends BaseHolder {

        public CompoundAdView card;
        public ImageView icon;

        public ReplyEventHolder(View itemView) {
            super(itemView, -1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View sibling) {
            Entry entry = items.get(getAdapterPosition() - 1);
            switch (entry.type) {
                case 17: {
                    int[] wxy = new int[2];
                    sibling.getLocationInWindow(wxy);
                    LabelEntry check = (LabelEntry) entry;
                    Tile tile = MediaHelper.friendsStore.findByLocalId(check.value);
                    if (tile != null) {
                        AppNavigator.getInstance().openChat(context, tile.remoteId, false);
                        ((MainActivity)context).screenController.historyScreen.showAgain = false;

                    }
                } break;
            }
        }
    }

    /**
     * Row for the invite entry (type 16); a tap opens the mutual-friend screen for localId 0 with
     * the bitmap the bind step stored on the entry.
     */
    public class InviteHolder extends BaseHolder {

        public LinearLayout container;
        public CompoundAdView card;
        public TextView label;

        public InviteHolder(View itemView) {
            super(itemView, -1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Entry entry = items.get(getAdapterPosition() - 1);
            switch (entry.type) {
                case 16: {
                    ImageEntry ok = (ImageEntry)entry;
                    AppNavigator.getInstance().openMutualFriend(AppNavigator.getInstance().currentActivity, 0L, ok.image, null, 0, ok.loaded, true);
                } break;
            }
        }
    }

    /**
     * Base for all card rows. super() receives createCard's CardView, so itemView is the card and
     * the passed view becomes its child. It reads the outer adapter's context and dimens, so it
     * can only be created through an adapter instance.
     */
    public abstract class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View cornerMark;

        public BaseHolder(View itemView, int background) {
            super(createCard(context, dimens, itemView, background));
            CardView card = (CardView)this.itemView;
            View view = new View(context);
            cornerMark = view;
            // Filled triangle in the card's top-left corner
            int hcap = dimens.dp(20);
            // The path runs from (0,0) to (0,20 dp) to (20 dp,0) and back, forming a right
            // triangle whose legs lie on the card's top and left edges. The PathShape standard
            // size is 20 dp, the same as the view's, so the triangle is drawn unscaled.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(0, hcap);
            path.lineTo(hcap, 0);
            path.lineTo(0, 0);
            path.setFillType(Path.FillType.EVEN_ODD);
            PathShape shape = new PathShape(path, hcap, hcap);

            ShapeDrawable drawable = new ShapeDrawable(shape);
            drawable.getPaint().setColor(0xffff0000);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            DisplayHelper.setBackground(cornerMark, drawable);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimens.dp(20), dimens.dp(20));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            view.setLayoutParams(lp);
            // Added after the content child, so it draws above the content in the CardView.
            // onBindViewHolder shows or hides it from the entry's seen flag.
            card.addView(view);
            // The card itself also sends taps to the subclass's onClick.
            this.itemView.setOnClickListener(this);
        }
    }

}
