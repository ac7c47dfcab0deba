/*
 * Adapter for the applicant response rows, each with accept and reject buttons. mResponsesData
 * backs the list; the updateContent overloads turn a null, failed or empty input into an empty
 * list, remove the load-more row, diff the old list against the new one, replace the contents and
 * dispatch the changes. The load-more spinner is an empty ResponseData appended to the list
 * together with mIsLoadMoreProgressVisible, and getItemViewType treats that last element as the
 * loading row. In each row, accept and reject call the response service and then ask the view
 * model to refresh.
 */
package co.fenlafen.android.jobs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.ResponseDataListItemBinding;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ProgressHolder;
import co.fenlafen.android.util.ResponseDataDiffCallback;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ResponseDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * While mIsLoadMoreProgressVisible is true, the last element is an empty placeholder rather
     * than real data.
     */
    private final List<EdgeApiData.ResponseListResult.ResponseData> mResponsesData = new ArrayList<>();

    private final BaseActivity mActivity;
    private final LayoutInflater mInflater;
    private final ApplicantsViewModel mViewModel;

    private static final int VIEW_TYPE_REGULAR = 0;

    private static final int VIEW_TYPE_LOADING = 1;

    private boolean mIsLoadMoreProgressVisible = false;

    public ResponseDataListAdapter(BaseActivity activity, ApplicantsViewModel viewModel) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(mActivity);
        mViewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        return mResponsesData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 real rows plus the placeholder, size is 6, so position 5 is the loading
        // row and positions 0 to 4 are regular rows.
        if (!mIsLoadMoreProgressVisible || position != mResponsesData.size() - 1) {
            return VIEW_TYPE_REGULAR;
        }

        return VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row is a ProgressHolder and has nothing to bind.
        if (!(holder instanceof ResponseDataListHolder)) {
            return;
        }

        ResponseDataListHolder responseDataListHolder = (ResponseDataListHolder) holder;
        responseDataListHolder.populate(mActivity, mResponsesData.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
        }

        return new ResponseDataListHolder(ResponseDataListItemBinding.inflate(mInflater, parent, false), mViewModel);
    }

    public void removeLoadMoreProgress() {
        Timber.d("PAGINATION removeLoadMoreProgress was loading? %s", mIsLoadMoreProgressVisible);
        // Returns early when no placeholder is shown, so updateContent can call this on every
        // update.
        if (!mIsLoadMoreProgressVisible) {
            return;
        }

        // The flag is cleared before the removal, so it is off even if the removal throws.
        mIsLoadMoreProgressVisible = false;
        final int lastPosition = mResponsesData.size() - 1;
        try {
            // remove(int) returns the removed element, which is the non-null placeholder. An empty
            // list gives index -1, and the resulting exception is caught and logged.
            if (mResponsesData.remove(lastPosition) != null) {
                notifyItemRemoved(lastPosition);
            }
        } catch (Exception ex) {
            Timber.e(ex, "removeLoadMoreProgress %s", lastPosition);
        }
    }

    public void showLoadMoreProgress() {
        // The flag is set before the insert notification, so getItemViewType reports the new last
        // row as the loading type.
        mIsLoadMoreProgressVisible = true;
        mResponsesData.add(new EdgeApiData.ResponseListResult.ResponseData());
        final int position = mResponsesData.size();
        Timber.d("PAGINATION showLoadMoreProgress at %s", position);
        // Example: 5 rows become 6 after the add, so the insertion is reported at index 5.
        notifyItemInserted(position - 1);
    }

    public int updateContent(@Nullable EdgeApiData.ResponseListResult responseListResult) {
        // A null result or a null list becomes an empty list, which clears the adapter.
        final List<EdgeApiData.ResponseListResult.ResponseData> inputData = responseListResult == null || responseListResult.getList() == null
                ? Collections.emptyList()
                : responseListResult.getList();
        return updateContent(inputData);
    }

    public int updateContent(BaseService.Result<EdgeApiData.ResponseListResult> result) {
        // An error result, missing data, or a null or empty list all become an empty list, so a
        // failed load also clears the rows and returns 0.
        final List<EdgeApiData.ResponseListResult.ResponseData> inputData = result == null || result.isError() || result.getData() == null
                || result.getData().getList() == null || result.getData().getList().isEmpty()
                ? Collections.emptyList()
                : result.getData().getList();
        return updateContent(inputData);
    }

    public int updateContent(@NonNull List<EdgeApiData.ResponseListResult.ResponseData> inputData) {
        // The placeholder is removed first, so the diff compares only real rows and its positions
        // match what the RecyclerView already knows.
        removeLoadMoreProgress();

        final int resultCount = inputData.size();
        // The diff must be calculated before the clear below, because mResponsesData itself is
        // passed to the callback as the old list.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ResponseDataDiffCallback(mResponsesData, ObjectUtil.firstNonNull(inputData, Collections.emptyList())));

        mResponsesData.clear();
        if (resultCount > 0) {
            mResponsesData.addAll(inputData);
        }

        // Dispatched only after the list holds the new contents, so the rebinds triggered by the
        // notifications read the new rows.
        diffResult.dispatchUpdatesTo(ResponseDataListAdapter.this);
        // Returns the number of incoming rows, not counting any placeholder.
        return resultCount;
    }

    private static class ResponseDataListHolder extends RecyclerView.ViewHolder {

        /**
         * Static and shared by every holder; it prints a two-digit month, two-digit day and
         * four-digit year separated by slashes, in the English locale.
         */
        public static final DateFormat CREATED_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        private final ResponseDataListItemBinding binding;
        public final ApplicantsViewModel mViewModel;

        public ResponseDataListHolder(ResponseDataListItemBinding binding, ApplicantsViewModel viewModel) {
            super(binding.getRoot());
            mViewModel = viewModel;
            this.binding = binding;
        }

        public void populate(BaseActivity activity, EdgeApiData.ResponseListResult.ResponseData responseData) {
            // If User.Avatar.isNoAvatar is true for the avatar, null is passed as the image,
            // together with the unknown-avatar icon.
            ViewUtils.loadImage(binding.responseDataUserIcon, User.Avatar.isNoAvatar(responseData.getUserData().getAvatar()) ? null : responseData.getUserData().getAvatar(), IconsUtils.getIcUnknownAvatar());
            binding.responseDataUserNameTv.setText(responseData.getUserData().getName());
            binding.responseDataJobTv.setText(responseData.getResponse().getBountyInfo().getTitle());
            binding.responseDataUserCountryTv.setText(LocationUtils.getCountryName(itemView.getContext(), responseData.getUserData().getCountryCode()));
            // getCreatedAt is passed to new Date as epoch milliseconds; when it is null,
            // populateOrHide receives null.
            ViewUtils.populateOrHide(binding.responseDataUserDateTv, responseData.getUserData().getCreatedAt() == null ? null :
                    CREATED_DATE_FORMAT.format(new Date(responseData.getUserData().getCreatedAt())));
            // If the invite code is null or empty, the lbl_none text is used in its place inside
            // the lbl_code_frm format.
            binding.responseDataUserCodeTv.setText(itemView.getContext().getString(R.string.lbl_code_frm, StringUtils.firstNonEmpty(responseData.getUserData().getInviteCode(), itemView.getContext().getString(R.string.lbl_none))));
            // Tapping the row opens the profile of the response's creator.
            itemView.setOnClickListener(view -> BaseProfileActivity.navigate(activity, itemView, responseData.getResponse().getCreator()));

            // Listeners are set again on every bind, so a recycled holder acts on the response now
            // bound to it. The view model refreshes only if the service call returned without a
            // ValidationException; that exception goes to AppUtil.handle.
            binding.responseDataAcceptBtn.setOnClickListener(v -> {
                try {
                    Services.get().getResponseService().acceptResponse(responseData.getResponse().getBountyInfo().toBounty(), responseData.getResponse());
                    if (mViewModel != null) {
                        mViewModel.refreshContent(true);
                    }
                } catch (BaseService.ValidationException e) {
                   AppUtil.handle(e);
                }
            });

            // Rejects with a null third argument and refreshes under the same rule as accept.
            binding.responseDataRejectBtn.setOnClickListener(v -> {
                try {
                    Services.get().getResponseService().rejectResponse(responseData.getResponse().getBountyInfo().toBounty(), responseData.getResponse(), null);
                    if (mViewModel != null) {
                        mViewModel.refreshContent(true);
                    }
                } catch (BaseService.ValidationException e) {
                    AppUtil.handle(e);
                }
            });

            // Any state other than ACCEPTED or REJECTED is shown as PENDING. The pending branch
            // shows the buttons again, because a recycled view may have hidden them in an earlier
            // accepted or rejected bind.
            switch (responseData.getResponse().getStateAsEnum()) {
                case ACCEPTED:
                    binding.responseDataUserStateTv.setText(BountyResponse.ResponseState.ACCEPTED.name());
                    binding.responseDataUserStateTv.setBackgroundResource(R.drawable.bg_green_rect);
                    binding.responseDataUserStateTv.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_white));
                    ViewUtils.hide(binding.responseDataAcceptBtn, binding.responseDataRejectBtn);
                    break;
                case REJECTED:
                    binding.responseDataUserStateTv.setText(BountyResponse.ResponseState.REJECTED.name());
                    binding.responseDataUserStateTv.setBackgroundResource(R.drawable.bg_black_rect);
                    binding.responseDataUserStateTv.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_white));
                    ViewUtils.hide(binding.responseDataAcceptBtn, binding.responseDataRejectBtn);
                    break;
                case PENDING:
                default:
                    binding.responseDataUserStateTv.setText(BountyResponse.ResponseState.PENDING.name());
                    binding.responseDataUserStateTv.setBackgroundResource(R.drawable.bg_transp_stroke_black_20op_rect);
                    binding.responseDataUserStateTv.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_black));
                    ViewUtils.show(binding.responseDataAcceptBtn, binding.responseDataRejectBtn);
                    break;
            }
        }
    }
}
