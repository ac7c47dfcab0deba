/*
 * Binds a Bounty's match info into an inflated match card and styles it by match status. Each
 * status gets its own background, title, info text and score visibility. Upcoming, live and
 * half-time cards start a once-per-second CountDownTimer that rewrites the title, and each timer
 * is handed to ViewUtils.startAndTagTimer with this layout. Views are looked up once by initViews,
 * which every constructor calls, so they exist before setBounty runs. For interactive cards whose
 * status reports started or finished, an async responses-state callback may set mHasHighlights and
 * then widen the header to show a comments or highlights entry.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.isports.ISports;
import co.fenlafen.android.isports.ISportsUtils;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.tuple.Pair;

public class MatchPreviewLayout extends FrameLayout {
    /**
     * Total run of the live-match timer: 150 min = 9,000,000 ms; startLiveMatchTimer also uses it
     * as the base for turning remaining time back into elapsed time.
     */
    private static final long MAX_MATCH_LENGTH = 150 * 60 * 1000;
    /**
     * Half-time break length, 15 min = 900,000 ms; it is taken off the elapsed time of any live
     * status other than FIRST_HALF, and it is the full length of the break countdown.
     */
    private static final long HALF_BREAK_LENGTH = 15 * 60 * 1000;

    /**
     * English day and month names with a fixed pattern; setBounty upper-cases the result, so a
     * date reads like "SAT, 12 MAR".
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH);
    /**
     * 24-hour kickoff time such as "15:30", shown only by showDateAndLeagueInfo.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * Coloured outer band whose rounded background shows the status (grey, live, break or custom
     * action-bar colour); contentContainer inside it always gets a white rounded background.
     */
    private View decoratedContainer;
    private View contentContainer;
    private TextView titleTv;
    private TextView infoTv;
    private TextView homeTeamName;
    private TextView awayTeamName;
    private ImageView homeTeamIcon;
    private ImageView awayTeamIcon;
    private TextView homeTeamScore;
    private TextView awayTeamScore;

    /**
     * Row of day/hour/minute/second captions, shown only under the main-match countdown.
     */
    private View countdownLabelsContainer;
    private TextView daysLbl;
    private TextView hoursLbl;
    private TextView minsLbl;
    private TextView secsLbl;

    /**
     * Its layout params are cast to ConstraintLayout.LayoutParams in enableCommentsHeader, so its
     * parent in match_layout must be a ConstraintLayout.
     */
    private LinearLayout headerContainer;
    private View commentsContainer;
    private TextView commentsTv;
    private View headerSeparator;

    /**
     * Set only from the right value of the responses-state Pair. enableCommentsHeader reads it for
     * the label and icon, and the comments click listener reads it again at click time.
     */
    private boolean mHasHighlights;

    public MatchPreviewLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MatchPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Chains to the one-argument constructor so initViews has filled every view field before
     * setBounty binds data.
     */
    public MatchPreviewLayout(@NonNull Context context, Bounty bounty, boolean interactive) {
        this(context);
        setBounty(bounty, interactive);
    }

    /**
     * Turns the title-only header into a full-width header with a separator and a comments entry,
     * all tinted with the status colour. It reads mHasHighlights, so the caller must set that
     * field first.
     */
    private void enableCommentsHeader(@ColorInt int color, boolean isBountyFinished) {
        Context context = getContext();
        if (context == null || headerContainer == null) {
            return;
        }
        // Setting MATCH_PARENT and reassigning the params makes the header stretch across the
        // card, leaving room for the comments entry beside the title.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headerContainer.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        headerContainer.setLayoutParams(params);
        headerSeparator.setVisibility(VISIBLE);
        commentsContainer.setVisibility(VISIBLE);
        commentsTv.setText(mHasHighlights ? R.string.highlights : R.string.comments);

        // A finished match gets no timer icon, so the null left drawable clears any icon on the
        // title.
        IconicsDrawable timerDrawable = isBountyFinished ? null : new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_timer)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size));
        // With highlights the icon is a resource drawable, otherwise a chat icon built at the same
        // pixel size as the timer icon.
        Drawable commentsDrawable = mHasHighlights ? ContextCompat.getDrawable(context, R.drawable.ic_smart_display) :
                new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_chat)
                        .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size));
        if (timerDrawable != null) {
            timerDrawable.color(color);
        }
        // IconicsDrawable has its own colour setter, while the resource drawable needs
        // DrawableCompat tinting; the null check covers ContextCompat.getDrawable returning
        // nothing.
        if (commentsDrawable instanceof IconicsDrawable) {
            ((IconicsDrawable) commentsDrawable).color(color);
        } else if (commentsDrawable != null) {
            DrawableCompat.setTint(commentsDrawable, color);
        }
        titleTv.setTextColor(color);
        commentsTv.setTextColor(color);
        headerSeparator.setBackgroundColor(color);

        // The intrinsic-bounds variant sizes the icon from the sizePx value given above.
        titleTv.setCompoundDrawablesWithIntrinsicBounds(timerDrawable, null, null, null);
        Resources resources = context.getResources();
        // The title is shrunk to the tiny text size so that it and the comments label fit side by
        // side.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_tiny_size));

        commentsTv.setCompoundDrawablesWithIntrinsicBounds(commentsDrawable, null, null, null);
    }

    /**
     * Inflates match_layout directly into this FrameLayout and caches every child view. The page
     * horizontal margin becomes left and right padding on the card.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_layout, this);
        Context context = getContext();
        Resources resources = context.getResources();

        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.page_horizontal_margins);
        setPadding(horizontalMargin, 0, horizontalMargin, 0);

        decoratedContainer = findViewById(R.id.match_decorated_container);
        contentContainer = findViewById(R.id.match_content_container);
        titleTv = findViewById(R.id.next_match_title_tv);
        infoTv = findViewById(R.id.next_match_info_tv);
        homeTeamName = findViewById(R.id.next_match_home_team_name);
        awayTeamName = findViewById(R.id.next_match_away_team_name);
        homeTeamIcon = findViewById(R.id.next_match_home_team_icon);
        awayTeamIcon = findViewById(R.id.next_match_away_team_icon);
        homeTeamScore = findViewById(R.id.next_match_home_team_score);
        awayTeamScore = findViewById(R.id.next_match_away_team_score);
        countdownLabelsContainer = findViewById(R.id.next_match_countdown_labels_container);
        daysLbl = findViewById(R.id.next_match_days_lbl);
        hoursLbl = findViewById(R.id.next_match_hours_lbl);
        minsLbl = findViewById(R.id.next_match_mins_lbl);
        secsLbl = findViewById(R.id.next_match_secs_lbl);
        headerContainer = findViewById(R.id.next_match_header_container);
        commentsContainer = findViewById(R.id.next_match_comments_container);
        commentsTv = findViewById(R.id.next_match_comments_tv);
        headerSeparator = findViewById(R.id.next_match_header_separator);
    }

    /**
     * Writes three lines into infoTv: upper-case date, league name and kickoff time, then adds top
     * padding. Example with "SAT, 12 MAR", league "Cup" and "15:30": league starts at 12 and time
     * at 16, so chars 0–16 are tiny, 0–12 bold, 12–16 grey and 16–21 bold.
     */
    private void showDateAndLeagueInfo(Context context, TextView infoTv, Bounty.MatchInfo matchInfo,
                                       Date date, String formattedDate) {
        String formattedTime = TIME_FORMAT.format(date);
        String dateAndLeagueText = formattedDate + "\n" + matchInfo.getLeagueName() + "\n" + formattedTime;
        SpannableString spannableString = new SpannableString(dateAndLeagueText);
        // Span positions come from indexOf, which gives the first occurrence of the league name
        // and time text in the joined string.
        int startOfLeagueName = dateAndLeagueText.indexOf(matchInfo.getLeagueName());
        int startOfTime = dateAndLeagueText.indexOf(formattedTime);
        // The tiny size covers the date and league lines only; the time line keeps the view's own
        // text size.
        spannableString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_tiny_size))
                , 0, startOfTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, startOfLeagueName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startOfTime, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_black_50op)),
                startOfLeagueName, startOfTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.setText(spannableString);

        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        infoTv.setPadding(0, topPadding, 0, 0);
    }

    private void startHalfBreakTimer(View layout, final TextView titleTv, String breakTitle, long matchLength) {
        // Counts down what is left of the break. At 52 min after kickoff, matchLength is 7 min
        // (420,000 ms), so the timer runs 900,000 − 420,000 = 480,000 ms and first shows about
        // "8:00". If the break has overrun, the difference is negative and Math.max keeps a
        // 1-second timer.
        ViewUtils.startAndTagTimer(layout, new CountDownTimer(Math.max(1000, HALF_BREAK_LENGTH - matchLength), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (titleTv == null) {
                    return;
                }
                // Minutes wrap at 60, which suits a break that never exceeds 15 minutes.
                long second = (millisUntilFinished / 1000) % 60;
                long minute = (millisUntilFinished / (60 * 1000) % 60);
                titleTv.setText(String.format(Locale.ENGLISH, "%s  %d:%02d", breakTitle, minute, second));
            }

            @Override
            public void onFinish() {
                if (titleTv == null) {
                    return;
                }
                titleTv.setText(breakTitle);
            }
        });
    }

    private void startLiveMatchTimer(View layout, final TextView titleTv, String title, long currentMatchTime) {
        // Counts upward by running a countdown and converting the remaining time back into match
        // time. The timer lasts MAX_MATCH_LENGTH from the moment it starts, whatever the current
        // match time, and onFinish then shows the finished label.
        ViewUtils.startAndTagTimer(layout, new CountDownTimer(MAX_MATCH_LENGTH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (titleTv == null) {
                    return;
                }
                // Elapsed match time is the starting offset plus time spent since the timer began.
                // Example: with an offset of 1,200,000 ms (20 min), after 65 s millisUntilFinished
                // is 8,935,000, giving 1,265,000 ms, shown as "21:05".
                long matchLength = currentMatchTime + MAX_MATCH_LENGTH - millisUntilFinished;
                // Minutes are not wrapped, so play past the hour shows as, say, "95:10".
                int minute = (int) (matchLength / (60 * 1000));
                int second = (int) (matchLength / 1000) % 60;
                titleTv.setText(String.format(Locale.ENGLISH, "%s  %d:%02d", title, minute, second));
            }

            @Override
            public void onFinish() {
                if (titleTv == null) {
                    return;
                }
                titleTv.setText(R.string.lbl_finished);
            }
        });
    }

    /**
     * Shows the time to kickoff as "DD : HH : MM : SS". Example: 90,061,000 ms left is 1 day, 1 h,
     * 1 min and 1 s, shown as "01 : 01 : 01 : 01".
     */
    private void startMatchNotStartedTimer(View layout, final TextView titleTv, long matchTimeLeft) {
        ViewUtils.startAndTagTimer(layout, new CountDownTimer(matchTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (titleTv == null) {
                    return;
                }
                long second = (millisUntilFinished / 1000) % 60;
                long minute = (millisUntilFinished / (60 * 1000) % 60);
                long hour = (millisUntilFinished / (60 * 60 * 1000) % 24);
                // Days are not wrapped, so countdowns longer than 99 days just widen the first
                // field. 24*60*60*1000 = 86,400,000 fits in int.
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);

                titleTv.setText(String.format(Locale.ENGLISH, "%02d : %02d : %02d : %02d",
                        day, hour, minute, second));
            }

            @Override
            public void onFinish() {
                if (titleTv == null) {
                    return;
                }
                // The final tick may not land exactly on zero, so onFinish writes the all-zero
                // countdown itself.
                titleTv.setText(String.format(Locale.ENGLISH, "%02d : %02d : %02d : %02d", 0, 0, 0, 0));
            }
        });
    }

    /**
     * Binds one bounty to the card. A null bounty or missing match info returns at once and leaves
     * the views as they were. Team logos, names and the white content background are set for every
     * status; the switch then applies the per-status look.
     */
    public void setBounty(@Nullable Bounty bounty, boolean interactive) {
        if (bounty == null || bounty.getMatchInfo() == null) {
            return;
        }
        Context context = getContext();

        // Tapping the card opens bounty details with a default DisplayContext. Tapping the
        // comments entry opens it at the match-comments location, passing mHasHighlights as read
        // at click time.
        if (interactive) {
            setOnClickListener(v -> BountyDetailsActivity.startActivity(context, bounty, DisplayContext
                    .builder()
                    .build()));

            // Comments container click listener
            commentsContainer.setOnClickListener(v -> BountyDetailsActivity.startActivity(getContext(), bounty, DisplayContext
                    .builder()
                    .location(DisplayLocation.MATCH_COMMENTS)
                    .hasHighlights(mHasHighlights)
                    .build()));
        }

        Bounty.MatchInfo matchInfo = bounty.getMatchInfo();
        // Both the main listener's captured context and this one are only used when interactive is
        // true; the background is applied in every case.
        ViewUtils.setRoundedColorBackground(contentContainer, ContextCompat.getColor(context, R.color.color_white),
                R.dimen.smaller_corner_radius);

        // Set the team logos
        ISportsUtils.populateTeamLogo(homeTeamIcon, matchInfo.getHomeTeam().getLogo());
        ISportsUtils.populateTeamLogo(awayTeamIcon, matchInfo.getAwayTeam().getLogo());
        // Set the team names
        homeTeamName.setText(matchInfo.getHomeName());
        awayTeamName.setText(matchInfo.getAwayName());

        // Determine the status
        ISports.MatchStatus status = ISports.MatchStatus.asEnum(matchInfo.getStatus());
        // Determine the color
        @ColorInt int color = ContextCompat.getColor(context, R.color.color_black);
        // Match time is in seconds; multiplying by 1000L gives epoch milliseconds in long
        // arithmetic.
        long matchStartTime = matchInfo.getMatchTime() * 1000L;
        // Common date formats
        Date date = new Date(matchStartTime);
        // Formatted once here because the not-started, interrupted-type and finished branches all
        // show it.
        String formattedDate = DATE_FORMAT.format(date).toUpperCase();

        // Statuses not listed reach the default branch and keep only the common bindings above.
        switch (status) {
            case NOT_STARTED:
                showDateAndLeagueInfo(context, infoTv, matchInfo, date, formattedDate);

                ViewUtils.hide(homeTeamScore, awayTeamScore);

                if (matchInfo.isMainMatch()) {
                    ViewUtils.setRoundedColorBackground(decoratedContainer,
                            ObjectUtil.firstNonNull(IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                                    ContextCompat.getColor(context, R.color.color_black_20op)),
                            R.dimen.default_corner_radius);

                    // Main match band style (also title style)
                    ViewUtils.setTextViewsStyle(Typeface.BOLD, titleTv);

                    // Placeholder shown until the countdown timer's first tick replaces it.
                    titleTv.setText("-- : -- : -- : --");
                    // firstNonNull takes the custom action-bar text colour when one is set,
                    // otherwise white. The same colour tints the caption row and later the
                    // comments header.
                    color = ObjectUtil.firstNonNull(IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getTextColor),
                            ContextCompat.getColor(context, R.color.color_white));
                    titleTv.setTextColor(color);
                    // Time left to kickoff in milliseconds, taken from the clock at bind time.
                    long matchTimeLeft = matchStartTime - System.currentTimeMillis();
                    startMatchNotStartedTimer(this, titleTv, matchTimeLeft);
                    titleTv.setPadding(0, 0, 0, 0);

                    ViewUtils.show(countdownLabelsContainer);
                    // The captions use IconsUtils.getInactiveColor of the title colour, so they
                    // follow any custom action-bar colour.
                    ViewUtils.setTextViewsColor(IconsUtils.getInactiveColor(color),
                            daysLbl, hoursLbl, minsLbl, secsLbl);
                } else {
                    // Normal preview band style
                    ViewUtils.setRoundedColorBackground(decoratedContainer,
                            ContextCompat.getColor(context, R.color.color_black_20op), R.dimen.default_corner_radius);

                    Resources resources = context.getResources();
                    // Upcoming non-main matches show a static label in the tall text size and
                    // start no timer.
                    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_tall_size));
                    titleTv.setText(R.string.lbl_following_match);
                }
                break;
            case PENALTY:
            case EXTRA_TIME:
            case FIRST_HALF:
            case SECOND_HALF: {
                ViewUtils.setRoundedColorBackground(decoratedContainer, ContextCompat.getColor(context, R.color.edge_green),
                        R.dimen.default_corner_radius);

                String liveTitle = context.getString(R.string.lbl_live_match);

                // Title style
                ViewUtils.setTextViewsStyle(Typeface.BOLD, titleTv);

                titleTv.setText(liveTitle);
                color = ContextCompat.getColor(context, R.color.color_white);
                titleTv.setTextColor(color);

                // Info style
                infoTv.setText(":");
                ViewUtils.setTextViewsStyle(Typeface.BOLD, infoTv);
                infoTv.setTextColor(ContextCompat.getColor(context, R.color.color_black_50op));

                // Show scores
                ViewUtils.show(homeTeamScore, awayTeamScore);
                // Show and set team scores
                homeTeamScore.setText(String.valueOf(matchInfo.getHomeScore()));
                awayTeamScore.setText(String.valueOf(matchInfo.getAwayScore()));

                // Time since kickoff. For any live status other than the first half, the 15-minute
                // break is subtracted. Example: 70 min after kickoff in the second half gives 55
                // min, so the timer starts at "55:00".
                long matchLength = System.currentTimeMillis() - matchStartTime;
                if (status != ISports.MatchStatus.FIRST_HALF) {
                    // Remove the length of the half time break
                    matchLength -= HALF_BREAK_LENGTH;
                }
                startLiveMatchTimer(this, titleTv, liveTitle, matchLength);
                break;
            }
            case HALF_TIME_BREAK: {
                ViewUtils.setRoundedColorBackground(decoratedContainer,
                        ContextCompat.getColor(context, R.color.edge_orange), R.dimen.default_corner_radius);

                // Title style
                ViewUtils.setTextViewsStyle(Typeface.BOLD, titleTv);

                String breakTitle = context.getString(R.string.lbl_half_time_break);
                titleTv.setText(breakTitle);
                color = ContextCompat.getColor(context, R.color.color_white);
                titleTv.setTextColor(color);

                // Info style
                infoTv.setText(":");
                ViewUtils.setTextViewsStyle(Typeface.BOLD, infoTv);
                infoTv.setTextColor(ContextCompat.getColor(context, R.color.color_black_50op));

                // Show scores
                ViewUtils.show(homeTeamScore, awayTeamScore);
                // Show the 1st half scores
                homeTeamScore.setText(String.valueOf(matchInfo.getHomeHalfScore()));
                awayTeamScore.setText(String.valueOf(matchInfo.getAwayHalfScore()));

                // Time played after a 45-minute first half. This is the amount startHalfBreakTimer
                // subtracts from the 15-minute break.
                long matchLength = System.currentTimeMillis() - matchStartTime - (45 * 60 * 1000);
                // The title holds the plain break label until the first tick adds the remaining
                // minutes and seconds.
                startHalfBreakTimer(this, titleTv, breakTitle, matchLength);
                break;
            }
            case CANCELLED:
            case POSTPONED:
            case TERMINATED:
            case INTERRUPTED:
            case TBD:
                ViewUtils.setRoundedColorBackground(decoratedContainer,
                        ContextCompat.getColor(context, R.color.color_black_20op), R.dimen.default_corner_radius);

                showDateAndLeagueInfo(context, infoTv, matchInfo, date, formattedDate);

                ViewUtils.setTextViewsStyle(Typeface.BOLD, titleTv);
                // The label comes from the status itself through its titleResId.
                titleTv.setText(status.titleResId);
                // Falls back to black, unlike the main-match countdown, which falls back to white.
                color = ObjectUtil.firstNonNull(IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getTextColor),
                        ContextCompat.getColor(context, R.color.color_black));
                titleTv.setTextColor(color);

                // Hide scores
                ViewUtils.hide(homeTeamScore, awayTeamScore);
                break;
            case FINISHED:
                ViewUtils.setRoundedColorBackground(decoratedContainer,
                        ContextCompat.getColor(context, R.color.color_black_20op), R.dimen.default_corner_radius);

                String leagueName = matchInfo.getLeagueName();
                // The finished card puts date and league in the title instead of infoTv. Example:
                // "SAT, 12 MAR\nCup" is tiny throughout, bold over chars 0–11 and grey from 11,
                // the newline onward.
                String leagueAndDateText = formattedDate + "\n" + leagueName;
                SpannableString spannable = new SpannableString(leagueAndDateText);
                spannable.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_tiny_size))
                        , 0, leagueAndDateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, formattedDate.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_black_50op)),
                        formattedDate.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTv.setText(spannable);

                // Info style
                infoTv.setText(":");
                ViewUtils.setTextViewsStyle(Typeface.BOLD, infoTv);
                infoTv.setTextColor(ContextCompat.getColor(context, R.color.color_black_50op));

                // Show scores
                ViewUtils.show(homeTeamScore, awayTeamScore);
                // Show and set team scores
                homeTeamScore.setText(String.valueOf(matchInfo.getHomeScore()));
                awayTeamScore.setText(String.valueOf(matchInfo.getAwayScore()));
                break;
            // No view change here, so a status without a case keeps whatever the shared steps set.
            default:
                break;
        }

        // The comments header is requested only for interactive cards whose status reports started
        // or finished. Upcoming matches never reach the callback.
        if (interactive && (status.isStarted() || status.isFinished())) {
            // The lambda needs an effectively final local, and color is reassigned in the switch,
            // so its final value is copied here.
            @ColorInt int matchColor = color;
            ISportsUtils.getMatchResponsesState(bounty, responsesStatePair -> {
                if (responsesStatePair != null) {

                    // The Pair's left value decides whether the header is shown at all. The
                    // unboxing casts require both sides to be Boolean.
                    boolean numberResponses = (Boolean) ((Pair) responsesStatePair).getLeft();
                    if (numberResponses) {
                        // The highlights flag must be stored before enableCommentsHeader runs,
                        // because that method picks the label and icon from it.
                        mHasHighlights = (Boolean) ((Pair) responsesStatePair).getRight();
                        enableCommentsHeader(matchColor, status.isFinished());
                    }
                }
            });
        }
    }
}
