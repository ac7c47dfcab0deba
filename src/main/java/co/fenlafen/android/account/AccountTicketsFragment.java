/*
 * Shows the signed-in user's tickets in a list that is filled from a Retrofit call to the user
 * service. The base fragment gets its call from getSource, its adapter from createAdapter, and its
 * empty state from populateEmptyListLayout; results go in through populateAdapter. The adapter
 * copies the result's tickets into its own list. Each holder draws one ticket: its description,
 * its image, a QR code of the ticket id in the action bar colours, the validity range, and a
 * security token line. That line shows the current time of day and is redrawn about once a second
 * while the row is attached. The holder's handler, its single runnable and the attach listener
 * always cancel before they redraw, so each holder has at most one refresh pending.
 */
package co.fenlafen.android.account;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.TicketListItemBinding;
import co.fenlafen.android.home.ApiHeaderRecyclerFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.UserTicket;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;

/**
 * Fragment showing user ticket list.
 */
public class AccountTicketsFragment extends ApiHeaderRecyclerFragment<AccountTicketsFragment.TicketsListAdapter, EdgeApiData.UserTicketResult> {
    /**
     * Plain factory; no arguments bundle is set, so the fragment needs no input.
     */
    public static AccountTicketsFragment newInstance() {
        return new AccountTicketsFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_tickets);
    }

    @Override
    protected TicketsListAdapter createAdapter(Call<EdgeApiData.UserTicketResult> source) {
        // Create list adapter for tickets
        return new TicketsListAdapter(this);
    }

    /**
     * Keeps every decoration the base class supplies and adds a line divider after them, so each
     * ticket row is separated from the next.
     */
    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        List<RecyclerView.ItemDecoration> decorations = new ArrayList<>(super.getItemDecorations());

        // Add line separator for recycler view items
        RecyclerView.ItemDecoration divider = new LineSeparatorDecorator(getContext());
        decorations.add(divider);

        return decorations;
    }

    /**
     * The call fetches the current user's tickets from the user service; the base fragment
     * receives it through this override.
     */
    @Override
    @NonNull
    protected Call<EdgeApiData.UserTicketResult> getSource() {
        // Retrieve user tickets
        return Services.get().getUserService().getMyTickets();
    }

    /**
     * Returns true only when the result held at least one ticket, because updateContent reports
     * whether its list is non-empty after the copy.
     */
    @Override
    protected boolean populateAdapter(EdgeApiData.UserTicketResult result) {
        // Populate adapter with new results
        return getAdapter().updateContent(result);
    }

    /**
     * The empty state shows the incoming icon with the no-tickets message.
     */
    @Override
    protected void populateEmptyListLayout() {
        // Populate empty layout
        mEmptyLayout.populateEmptyListLayout(
                IconsUtils.getIncomingIcon(),
                R.string.account_no_tickets,
                -1,
                false);
    }

    @Override
    public boolean isSortable() {
        // No option to sort tickets
        return false;
    }

    /**
     * The header is only used while the device is in landscape; portrait shows the list without
     * it.
     */
    @Override
    protected boolean hasHeader() {
        // Only show header in landscape
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * List adapter for user tickets.
     */
    public static class TicketsListAdapter extends RecyclerView.Adapter<TicketListHolder> {
        /**
         * Used for the QR code's light modules, the row background and the bottom indicator tint.
         */
        @ColorInt
        private final int backgroundColor;
        /**
         * Used for the QR code's dark modules and the validity text.
         */
        @ColorInt
        private final int textColor;
        private final LayoutInflater mLayoutInflater;
        /**
         * Owned by the adapter and replaced wholesale on each updateContent; its order is the
         * order the API returned.
         */
        private final List<UserTicket> mDataItems = new ArrayList<>();
        /**
         * Holders call this on click, so tapping a ticket currently has no effect.
         */
        private final ItemSelectionListener<UserTicket> mListener = (data) -> {
            // Do nothing when item is selected
        };

        /**
         * Both colours are worked out once here and shared by every holder. A change to the custom
         * action bar colours is not picked up until a new adapter is made. requireContext throws
         * IllegalStateException if the fragment is not attached.
         */
        public TicketsListAdapter(@NonNull Fragment fragment) {
            mLayoutInflater = LayoutInflater.from(fragment.requireContext());
            // Prefers the custom action bar background colour and uses the edge_grey resource when
            // that is not given.
            backgroundColor = ObjectUtil.firstNonNull(
                    IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                    ContextCompat.getColor(fragment.requireContext(), R.color.edge_grey));
            // Same pattern for text: the custom action bar text colour, else black.
            textColor = ObjectUtil.firstNonNull(
                    IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getTextColor),
                    ContextCompat.getColor(fragment.requireContext(), R.color.color_black));
        }

        @Override
        public int getItemCount() {
            // Return number of items in the list
            return mDataItems.size();
        }

        /**
         * Every holder gets the adapter's colours and the same listener instance.
         */
        @Override
        @NonNull
        public TicketListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Create ticket list item view holder
            return new TicketListHolder(
                    TicketListItemBinding.inflate(mLayoutInflater, parent, false),
                    backgroundColor,
                    textColor,
                    mListener);
        }

        @Override
        public void onBindViewHolder(@NonNull TicketListHolder holder, int position) {
            // Populate ticket data for view
            holder.populate(mDataItems.get(position));
        }

        /**
         * Clearing first means a null result, or a result with a null ticket list, leaves an empty
         * list rather than stale rows. notifyDataSetChanged then redraws every row.
         */
        public boolean updateContent(@Nullable EdgeApiData.UserTicketResult data) {
            // Reset existing data
            mDataItems.clear();

            // Add new ticket data
            if (data != null && data.getTickets() != null) {
                mDataItems.addAll(data.getTickets());
            }

            // Force view update
            notifyDataSetChanged();

            // Flag if data is empty
            return !mDataItems.isEmpty();
        }
    }

    /**
     * User ticket view holder.
     */
    public static class TicketListHolder extends RecyclerView.ViewHolder {
        @ColorInt
        private final int backgroundColor;
        @ColorInt
        private final int textColor;
        private final TicketListItemBinding binding;
        private final ItemSelectionListener<UserTicket> mListener;
        /**
         * Bound to the main looper so the posted refresh always updates the views on the UI
         * thread.
         */
        private final Handler securityTokenHandler;
        /**
         * A single runnable instance per holder; removeCallbacks only matches this exact object,
         * so it must not be recreated.
         */
        private final Runnable refreshSecurityTokenRunnable = this::refreshSecurityTokenText;
        private UserTicket userTicket;
        /**
         * Set by populate; while either date is still null, refreshSecurityTokenText returns
         * without drawing.
         */
        private DateTime startDate;
        private DateTime toDate;

        public TicketListHolder(TicketListItemBinding binding,
                                @ColorInt int backgroundColor,
                                @ColorInt int textColor,
                                ItemSelectionListener<UserTicket> listener) {
            super(binding.getRoot());
            // Create thread handler for security token update
            securityTokenHandler = new Handler(Looper.getMainLooper());

            // Make sure only one handler is active
            securityTokenHandler.removeCallbacks(refreshSecurityTokenRunnable);

            this.binding = binding;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.mListener = listener;

            // Run the security token refresh only while the item view is attached
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    securityTokenHandler.removeCallbacks(refreshSecurityTokenRunnable);
                    refreshSecurityTokenText();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    securityTokenHandler.removeCallbacks(refreshSecurityTokenRunnable);
                }
            });
        }

        /**
         * Binding stores the ticket and both dates before the first token refresh, because the
         * refresh reads those fields.
         */
        public void populate(UserTicket data) {
            // Populate each ticket data
            userTicket = data;

            binding.description.setText(userTicket.getDescription());

            // Show ticket image
            ViewUtils.loadImage(
                    binding.icon,
                    userTicket.getImageUrl(),
                    R.drawable.image_placeholder,
                    null,
                    false);

            // Populate QR code for ticket token
            Point screenSize = ViewUtils.getScreenSize(itemView.getContext());
            // The QR code is sized to two fifths of the screen width using integer maths: a 1080
            // px wide screen gives 1080 * 2 / 5 = 432 px.
            int width = screenSize.x;
            // create the encoder
            QRGEncoder qrgEncoder = new QRGEncoder(
                    userTicket.getTicketId(),
                    null,
                    "TEXT_TYPE",
                    width * 2 / 5);

            // The dark modules use the text colour and the light modules use the row background,
            // so the code matches the row's colour scheme.
            qrgEncoder.setColorBlack(textColor);
            qrgEncoder.setColorWhite(backgroundColor);
            Bitmap bitmap = qrgEncoder.getBitmap();

            binding.qrIcon.setImageBitmap(bitmap);

            // Show ticket validity data
            startDate = DateUtil.parseDateTime(userTicket.getAvailableFrom(),
                    DateUtil.LONG_TIME_FORMAT,
                    new DateTime());
            toDate = DateUtil.parseDateTime(userTicket.getAvailableTo(),
                    DateUtil.LONG_TIME_FORMAT,
                    new DateTime());
            String from = DateUtil.SIMPLE_DATE_FORMAT.print(startDate);
            String to = DateUtil.SIMPLE_DATE_FORMAT.print(toDate);
            // Three lines: the upper-cased validity label, then the start date, then the end date.
            binding.validity.setText(String.format("%s\n%s\n%s",
                    StringUtils.toRootUpperCase(itemView.getContext().getString(R.string.lbl_validity)),
                    from,
                    to));
            binding.validity.setTextColor(textColor);

            // Refresh the security token, dropping any refresh still pending from an earlier bind
            securityTokenHandler.removeCallbacks(refreshSecurityTokenRunnable);
            // A bind can happen before the view is attached, so this draws the line now; the next
            // tick is only posted if the view is already attached.
            refreshSecurityTokenText();

            // Set bottom indicator colour
            ImageViewCompat.setImageTintList(binding.bottomIndicator, ColorStateList.valueOf(backgroundColor));

            // Set background colour
            binding.container.setBackgroundColor(backgroundColor);

            // Set listener to ticket view
            itemView.setOnClickListener(v -> mListener.onItemSelected(userTicket));
        }

        /**
         * Derives the token line from the clock rather than from the ticket. The VALID or INVALID
         * label depends on whether now falls inside the ticket's validity range.
         */
        private void refreshSecurityTokenText() {
            // Show security token and countdown information
            Context context = itemView.getContext();
            if (context == null || startDate == null || toDate == null) return;

            // Refresh token view
            DateTime now = DateTime.now();
            // Both bounds are strict, so a time exactly equal to the start or the end counts as
            // invalid.
            boolean isValid = now.isAfter(startDate) && now.isBefore(toDate);
            long millisOfDay = now.getMillisOfDay();

            // Worked example: at 13:45:30 millisOfDay is 49,530,000. Seconds are 49530 % 60 = 30,
            // minutes are 825 % 60 = 45, and hours are 49,530,000 / 3,600,000 = 13, which gives
            // "13 : 45 : 30". Hours are not wrapped, since millisOfDay stays below one day.
            int seconds = (int) (millisOfDay / 1000) % 60;
            int minutes = (int) ((millisOfDay / (1000 * 60)) % 60);
            int hours = (int) ((millisOfDay / (1000 * 60 * 60)));
            // A fixed English locale keeps the digits Western whatever the device locale is.
            String timePortion = String.format(Locale.ENGLISH, "%d : %02d : %02d",
                    hours,
                    minutes,
                    seconds);

            String text = String.format(
                    "%s\n%s\n%s / %s",
                    StringUtils.toRootUpperCase(context.getString(R.string.lbl_security_token)),
                    timePortion,
                    DateUtil.DAY_MONTH_FORMAT.print(now.getMillis()),
                    StringUtils.toRootUpperCase(context.getString(isValid ? R.string.lbl_valid : R.string.lbl_invalid)));

            final SpannableString securityTokenText = new SpannableString(text);
            // The bold and 1.5x size spans cover exactly the time portion, found by its first
            // position in the full text.
            int index = text.indexOf(timePortion);

            securityTokenText.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index,
                    index + timePortion.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            securityTokenText.setSpan(
                    new RelativeSizeSpan(1.5f),
                    index,
                    index + timePortion.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.securityToken.setText(securityTokenText);

            // Post next refresh attempt in roughly 1 seconds time
            if (ViewCompat.isAttachedToWindow(itemView)) {
                securityTokenHandler.postDelayed(refreshSecurityTokenRunnable, 1000);
            }
        }
    }
}
