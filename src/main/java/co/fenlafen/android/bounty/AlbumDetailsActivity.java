/*
 * Shows one bounty as an album, with a header preview, a title, an info line and the attachments
 * below. onCreate checks the login, binds the views, shows a progress dialog and fetches the
 * bounty asynchronously. setupScreenContent then hides the dialog, builds the action listener,
 * records the outbound flag and renders. After that it subscribes to Firebase, so each remote
 * change re-renders through updateScreenContent. The outbound flag is stored apart from the bounty
 * and copied onto every fresh copy, so each rendered bounty keeps the value from the first load.
 */
package co.fenlafen.android.bounty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.util.AppBarStateChangeListener;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Objects;

public class AlbumDetailsActivity extends BaseActivity {

    // private vars. camel case with leading m
    private DefaultBountyActionListener mBountyActionListener;

    // data that gets initialized when the bounty is loaded
    private Bounty mLocalBounty;
    /**
     * Taken from the first loaded bounty and applied to every later copy in updateScreenContent.
     */
    private boolean mOutboundBounty;

    private ImageView mHeaderImg;
    private EllipsizingTextView mTitleTv;
    private TextView mExtraInfoTv;
    private LinearLayout mAttachmentsContainer;
    private AppCompatImageView mMoreIcn;

    /**
     * Runs once the fetch completes. A null bounty closes the screen.
     */
    private void setupScreenContent(Bounty argBounty, Bundle argBundle) {
        hideProgressDialog();
        if (argBounty == null) {
            smartFinish();
            return;
        }

        // init stuff
        mBountyActionListener = new DefaultBountyActionListener(this, BundleUtil.getDisplayContextFromBundle(argBundle));

        // remember the outbound status of the bounty
        mOutboundBounty = argBounty.isOutbound();

        // Must run before the Firebase setup, because getBountyRef reads mLocalBounty, which is
        // null until this first render.
        updateScreenContent(argBounty);

        try {
            FirebaseUtils.setupValueEventListener(this,
                    Services.get().getBountyService().getBountyRef(mLocalBounty),
                    bountyFromFirebase -> updateScreenContent(bountyFromFirebase),
                    Bounty.class,
                    Bounty::isStoredInFirebase, mLocalBounty);
        } catch (BaseService.ValidationException e) {
            // A validation failure is reported, and the screen keeps the content from the first
            // render, without live updates.
            AppUtil.handle(e);
        }
    }

    /**
     * Skips the work when the new bounty equals the one shown, so repeated identical Firebase
     * events cause no redraw. Otherwise the new object replaces the stored one, and it is changed
     * in place by setOutbound.
     */
    private void updateScreenContent(Bounty freshBounty) {
        if (Objects.deepEquals(mLocalBounty, freshBounty)) {
            return;
        }

        mLocalBounty = freshBounty;
        mLocalBounty.setOutbound(mOutboundBounty);

        // top line info
        ViewUtils.setRichViewText(mTitleTv, mLocalBounty, true);
        ViewUtils.displayAttachmentsPreview(mHeaderImg, mLocalBounty);
        ViewUtils.populateAlbumInfo(mExtraInfoTv, mLocalBounty);
        // The more-options handler captures this call's bounty, which is the same object now held
        // in mLocalBounty.
        mMoreIcn.setOnClickListener(view -> mBountyActionListener.onBountyMoreOptions(freshBounty));

        // populate the list of other attachments
        ViewUtils.displayAttachments(this, mAttachmentsContainer,
                null, mLocalBounty, mLocalBounty.getDescriptionText(), false, ImagesCollage.ImageType.SQUARE,
                getResources().getDimensionPixelSize(R.dimen.page_half_horizontal_margins),
                null);
    }

    /**
     * White; refreshActionBarColors uses it to tint the toolbar icons.
     */
    @Override
    protected String getActionBarViewsColorCode() {
        return "#ffffff";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-out users leave before any layout is inflated or any fetch starts.
        if (!Services.get().getUserService().isLoggedIn()) {
            smartFinish();
            return;
        }

        setContentView(R.layout.album_details_layout);

        initActionBar(true, true);
        if (getSupportActionBar() != null) {
            // Only the toolbar's title text is hidden; the album title is shown in mTitleTv.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // get view references
        mHeaderImg = findViewById(R.id.album_details_cover_img);
        mTitleTv = findViewById(R.id.album_details_title);
        mExtraInfoTv = findViewById(R.id.album_details_bottom_txt);
        mMoreIcn = findViewById(R.id.more_icn);
        mAttachmentsContainer = findViewById(R.id.album_details_container);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);

        // listen to app bar layout changes
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(ViewUtils.getDefaultActionBarHeight(this) / 2) {
            // The collapsed state is judged against half the default action bar height. When
            // collapsed, the title uses the collapsed style and one line, and the info line is
            // removed from the layout. When expanded, the title allows two lines and the info line
            // is shown again.
            @Override
            public void onStateChanged(boolean isCollapsed) {
                // show/hide content
                mTitleTv.setTextAppearance(AlbumDetailsActivity.this,
                        isCollapsed ? R.style.AlbumTitleCollapsedStyle : R.style.AlbumTitleExpandedStyle);
                mTitleTv.setMaxLines(isCollapsed ? 1 : 2);
                mExtraInfoTv.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
            }
        });

        // The extras may be null; they are passed on unchanged to the fetch and to
        // setupScreenContent.
        Bundle argBundle = getIntent().getExtras();

        // Stays visible until setupScreenContent hides it, including when the fetch yields no
        // bounty.
        showProgressDialog();

        // async fetch of the arg bounty
        SyncFetchUtil.fetchArgBounty(this,
                this,
                argBundle,
                loadedBounty -> setupScreenContent(loadedBounty, argBundle));
    }

    /**
     * Replaces the stored intent so that later getIntent calls see the new extras. The screen is
     * not fetched or rendered again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void refreshActionBarColors() {
        // Tints the toolbar icons with the colour from getActionBarViewsColorCode.
        IconsUtils.updateToolbarIconsColor(mToolbar, getActionBarViewsColorCode());
    }
}
