package co.fenlafen.android.chat;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.UserChatsModel;

import com.google.firebase.database.Query;

import timber.log.Timber;

public class UserChatRecyclerAdapter extends BaseRecyclerAdapter<UserChat, RecyclerView.ViewHolder> {

    private static final int DISMISSED = -2;
    private final FragmentActivity mFragmentActivity;
    private final UserChatsModel mUserChatsModel;
    @NonNull
    private final UserChatActionListener mUserChatActionListener;

    public UserChatRecyclerAdapter(Query query, FragmentActivity fragmentActivity) {
        super(UserChat.class, RecyclerView.ViewHolder.class, query, fragmentActivity);
        mFragmentActivity = fragmentActivity;
        mUserChatsModel = new ViewModelProvider(mFragmentActivity).get(UserChatsModel.class);
        mUserChatActionListener = new DefaultUserChatActionListener((BaseActivity) fragmentActivity);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if (getItem(position).isDismissed()) {
                return DISMISSED;
            }
        } catch (Exception e) {
            Analytics.log(e, "broken userChat at " + getRef(position));
            Timber.e(e, "broken userChat at %s", getRef(position));
            return DISMISSED;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == DISMISSED) {
            return ViewUtils.newHiddenHolder(parent.getContext());
        }
        return new UserChatHolder(parent, mFragmentActivity, mUserChatsModel, mUserChatActionListener);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof UserChatHolder) {
            ((UserChatHolder) holder).cleanup();
        }
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder holder, UserChat model, int position) {
        if (holder instanceof UserChatHolder) {
            ((UserChatHolder) holder).setUserChat(model);
        }
    }

}
