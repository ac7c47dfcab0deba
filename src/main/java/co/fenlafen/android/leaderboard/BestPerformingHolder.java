/*
 * View holder for one leaderboard row. It binds the rank label, the user name and avatar, and a
 * formatted points amount. The vouchers view is always hidden, and taps on the avatar or name are
 * routed to a listener.
 */
package co.fenlafen.android.leaderboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Ranking;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ViewUtils;

import java.text.NumberFormat;

public class BestPerformingHolder extends RecyclerView.ViewHolder {

    private static final boolean SHOW_VOUCHERS = false;

    private final TextView  mBestPerformingPointsTv;
    private final ImageView mBestPerformingUserAvatar;
    private final TextView  mBestPerformingUserName;
    private final TextView  mBestPerformingUserRank;
    private final TextView  mBestPerformingVouchersTv;

    public BestPerformingHolder(View view) {
        super(view);

        // Every view is looked up once here, so binding a recycled row needs no further lookups.
        mBestPerformingUserRank = (TextView) view.findViewById(R.id.best_performing_user_rank);
        mBestPerformingUserAvatar = (ImageView) view.findViewById(R.id.best_performing_user_avatar);
        mBestPerformingUserName = (TextView) view.findViewById(R.id.best_performing_user_name);
        mBestPerformingPointsTv = (TextView) view.findViewById(R.id.best_performing_points_tv);
        mBestPerformingVouchersTv = (TextView) view.findViewById(R.id.best_performing_vouchers_tv);
    }

    public void setRanking(Context context,
                           @NonNull Ranking ranking,
                           @NonNull BestPerformingAdapter.BestPerformingListener listener) {

        mBestPerformingUserRank.setText(context.getString(R.string.lbl_rank_frm, ranking.getRank()));
        ViewUtils.populateUser(ranking.getUser(),
                mBestPerformingUserName,
                mBestPerformingUserAvatar);

        // Points are read as a whole-number amount from the ranking's points object.
        final int    points       = ranking.getPoints().getAmount();
        final String pointsLabel  = CurrencyUtils.getPointsNoun(context, points);
        // Uses the default locale's grouping, so 12500 shows as "12,500" in a US locale.
        final String pointsValue  = NumberFormat.getInstance().format(points);

        ViewUtils.setupMarqueePartBoldTextView(mBestPerformingPointsTv, pointsLabel, pointsValue);

        // Hidden on every bind, so recycled rows never show vouchers.
        mBestPerformingVouchersTv.setVisibility(View.GONE);

        // Both click targets report the avatar view, whichever one was tapped. The lambda captures
        // this row's ranking, and a recycled holder replaces both listeners on its next bind.
        final View.OnClickListener onClickListener = view -> listener.onUserSelected(mBestPerformingUserAvatar, ranking);

        mBestPerformingUserAvatar.setOnClickListener(onClickListener);
        mBestPerformingUserName.setOnClickListener(onClickListener);
    }
}
