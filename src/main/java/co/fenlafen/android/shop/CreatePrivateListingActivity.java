/*
 * Screen for creating, editing or delisting a private listing priced against either one product or
 * a whole seller. The launch extras carry an optional company, an optional product bounty and an
 * optional bounty being edited. onCreate derives the listing level from which of the first two is
 * present, then wires the views and a display-prices spinner. refreshScreenContent shows only the
 * price fields that suit the current level and mode. Done copies the fields into the shared
 * mEditedListing meta, checks it, stores its text as a bounty description, creates or updates that
 * bounty through the bounty service, and finishes with RESULT_OK.
 */
package co.fenlafen.android.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bounty.Description;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.PrivateListing;
import co.fenlafen.android.model.PrivateListing.ListingLevel;
import co.fenlafen.android.model.PrivateListing.ListingMode;
import co.fenlafen.android.model.PrivateListing.MetaInfo;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreatePrivateListingActivity extends BaseActivity {

    public static final int REQ_CODE = 111;

    private TextView priceMultiplierLbl;
    private MenuItem actionMenu;
    /**
     * Company read from the launch extras; when non-null it makes the default listing level
     * MERCHANT, and on save its id is the fallback merchant id.
     */
    private User mCompany;
    /**
     * The listing being built, shared by the spinner listener, refreshScreenContent and
     * handleDonePress; on save its string form becomes the bounty description.
     */
    private PrivateListing mEditedListing;
    /**
     * Bounty read from slot 1 of the extras; non-null puts the screen in edit mode, which shows
     * the delist action and updates this bounty instead of creating a new one.
     */
    private Bounty mEditingBounty;
    private EditText priceMultiplierEt;
    private TextView mainPriceLbl;
    private EditText mainPriceEt;
    private TextView mainPriceRightLbl;
    private EditText altPriceEt;
    /**
     * Bounty read from the extras without an index, while newIntent stores it at index 0; its
     * product supplies the list price, cost, hint price and merchant id.
     */
    private Bounty mBountyWProduct;
    private View priceMultiplierContainer;
    private View mainPriceContainer;
    private View altPriceContainer;
    private TextView myBuyingCost;

    /**
     * Puts only the non-null arguments into one extras bundle, writing the two bounties at indices
     * 0 and 1 so onCreate can tell them apart. If neither a company nor a product bounty is given,
     * onCreate shows an error and finishes.
     */
    public static Intent newIntent(final Context context,
                                   @Nullable final User company,
                                   @Nullable final Bounty bountyWProduct,
                                   @Nullable final Bounty editingBounty) {
        final Intent intent = new Intent(context, CreatePrivateListingActivity.class);
        final Bundle wizardDataBundle = new Bundle();
        if (company != null) BundleUtil.addUserToBundle(wizardDataBundle, company);
        if (bountyWProduct != null) BundleUtil.addBountyToBundle(wizardDataBundle, bountyWProduct, 0);
        if (editingBounty != null) BundleUtil.addBountyToBundle(wizardDataBundle, editingBounty, 1);
        intent.putExtras(wizardDataBundle);
        return intent;
    }

    /**
     * Replaces the Done item with a custom view whose click calls handleDonePress, and keeps it in
     * actionMenu so a settings change can rebuild it; a null item, as findItem returns when the
     * menu has no such id, is ignored.
     */
    private void refreshActionMenu(final MenuItem menuItem) {
        if (menuItem == null) return;
        actionMenu = ViewUtils.setupMenuItem
                (this, menuItem, getString(R.string.done), true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                handleDonePress();
                            }
                        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_private_listing_layout);
        initActionBar(true, true);

        mCompany = BundleUtil.getUserFromBundle(getIntent().getExtras());
        mBountyWProduct = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        // Either source is enough to pick a listing level; with neither there is nothing to list,
        // so the screen closes before any view is touched.
        if (mCompany == null && mBountyWProduct == null) {
            Salute.error(this, R.string.lbl_no_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mEditingBounty = BundleUtil.getBountyFromBundle(getIntent().getExtras(), 1);
        final boolean editing = mEditingBounty != null;
        // one or the other
        final ListingLevel defaultListingLevel = mCompany != null ? ListingLevel.MERCHANT : ListingLevel.PRODUCT;

        switch (defaultListingLevel) {
            case PRODUCT:
                setScreenTitle(R.string.lbl_product_listing);
                break;
            case MERCHANT:
                setScreenTitle(R.string.lbl_seller_listing);
                break;
        }

        priceMultiplierContainer = findViewById(R.id.price_multiplier_container);
        priceMultiplierLbl = findViewById(R.id.price_multiplier_lbl);
        priceMultiplierEt = findViewById(R.id.price_multiplier_et);

        mainPriceLbl = findViewById(R.id.main_price_lbl);
        mainPriceEt = findViewById(R.id.main_price_et);
        mainPriceRightLbl = findViewById(R.id.main_price_right_lbl);
        mainPriceContainer = findViewById(R.id.main_price_container);

        altPriceContainer = findViewById(R.id.alt_price_container);
        altPriceEt = findViewById(R.id.alt_price_et);

        myBuyingCost = findViewById(R.id.buying_cost_my_cost);

        final TextView altPriceLbl = findViewById(R.id.alt_price_lbl);
        // The points noun is asked for with a count of 100, so the label uses its plural form.
        altPriceLbl.setText(getString(R.string.lbl_price_in_frm,
                CurrencyUtils.getPointsNoun(this, 100)));

        final TextView delistTv = findViewById(R.id.delist_tv);
        // The delist action is offered only when an existing bounty is being edited.
        delistTv.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (editing) {
            final String listingStr = getString((defaultListingLevel == ListingLevel.MERCHANT)
                    ? R.string.lbl_seller
                    : R.string.lbl_product);
            delistTv.setText(getString(R.string.lbl_delist_frm, listingStr));
            delistTv.setOnClickListener(v -> new MaterialDialog
                    .Builder(CreatePrivateListingActivity.this)
                    .content(R.string.msg_delist_confirmation_frm, listingStr)
                    .positiveText(R.string.lbl_confirm)
                    .onPositive((dialog, which) -> {
                        // Rechecked inside the callback because the dialog runs after onCreate has
                        // returned.
                        if (mEditingBounty == null) return;
                        try {
                            ShopUtils.delistPrivateListing(mEditingBounty);
                            // Delisting returns a result built from a null bounty, so the caller
                            // gets listing info with no bounty.
                            finishWithExtra(null);
                        } catch (BaseService.ValidationException e) {
                            AppUtil.handle(e);
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .show());
        }

        @SuppressWarnings("ConstantConditions")
        final TextView sellersListPrice = findViewById(R.id.sellers_list_price_tv);
        // A merchant-level listing has no single product, so there is no list price to show.
        if (defaultListingLevel == ListingLevel.MERCHANT) {
            sellersListPrice.setVisibility(View.GONE);
        } else {
            final String listPriceStr = CurrencyUtils.formatPrice(CreatePrivateListingActivity.this,
                    mBountyWProduct.getProduct().getTopLevelVariant().getMsrp());
            final String listPriceFull = getString(R.string.lbl_sellers_list_price_frm, listPriceStr);
            final Spannable listFullSpan = new SpannableString(listPriceFull);
            // Only the trailing formatted price is bolded, on the assumption that the format
            // string ends with it: for a full text of 18 characters ending in a 6-character price,
            // the span runs from 12 to 18.
            listFullSpan.setSpan(new StyleSpan(Typeface.BOLD),
                    listPriceFull.length() - listPriceStr.length(),
                    listPriceFull.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sellersListPrice.setText(listFullSpan);
        }

        final AppCompatSpinner spinner = findViewById(R.id.display_prices_in_spinner);
        // The order of these four options must match ListingMode after its first constant, because
        // the listener maps spinner position p to ListingMode.values()[p + 1].
        @SuppressWarnings("ConstantConditions")
        final List<String> optionsList = Arrays.asList
                (getMoneyCurrency().toString(),
                        CurrencyUtils.getPointsNoun(this, 100),
                        getString(R.string.lbl_either),
                        getString(R.string.lbl_both));
        ViewUtils.setupSpinnerContent(spinner, optionsList, null);

        if (editing) {
            //noinspection ConstantConditions
            mEditedListing = ObjectUtil.firstNonNull(mEditingBounty.getAsPrivateListing(), new PrivateListing());
            setupContent(spinner, true, defaultListingLevel);
            // With four options, an ordinal of 2 selects position 1, and any ordinal above 4 is
            // clamped to the last position, 3.
            if (mEditedListing.getListingModeAsEnum().isValid()) {
                // the first listing mode has no spinner entry, so spinner positions are offset by one
                spinner.setSelection(Math.min(mEditedListing.getListingModeAsEnum().ordinal() - 1, optionsList.size() - 1));
            }
        } else {
            mEditedListing = new PrivateListing();
            setupContent(spinner, false, defaultListingLevel);
        }
    }

    private void setupContent(final AppCompatSpinner spinner,
                              final boolean fillTextFields,
                              final ListingLevel listingLevel) {
        // Runs before the listener is attached, so the fields are filled or cleared and the mode
        // defaults are set first.
        refreshScreenContent(fillTextFields, true, listingLevel);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                @SuppressWarnings("UnnecessaryLocalVariable") final PrivateListing.ListingMode listingMode
                        = ListingMode.values()[position + 1];
                // A callback that reports the mode already stored, such as the one following the
                // edit-mode setSelection, does nothing, so prefilled prices are not wiped.
                if (mEditedListing.getListingModeAsEnum() != listingMode) {
                    mEditedListing.getMeta().setListingMode(listingMode.name());
                    // Passing false for fill clears every price field on a mode change, and the
                    // buying-cost label is left as it is.
                    refreshFromSpinner(CreatePrivateListingActivity.this, false, false, listingLevel);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * Forwards to the instance refresh of the given activity, with the caller choosing whether
     * fields are filled and whether the cost label is rebuilt.
     */
    static void refreshFromSpinner(final CreatePrivateListingActivity activity,
                                   final boolean fillTextFields,
                                   final boolean refreshBuyingCost,
                                   final ListingLevel listingLevel) {
        activity.refreshScreenContent(fillTextFields, refreshBuyingCost, listingLevel);
    }

    /**
     * Makes sure the listing has meta, a level and a mode, then shows or hides the price
     * containers for that level and mode. fillTextFields true copies stored amounts into the
     * fields; false blanks them first.
     */
    private void refreshScreenContent(final boolean fillTextFields,
                                      final boolean refreshBuyingCost,
                                      final ListingLevel listingLevel) {
        // The meta must exist before anything below reads or writes it; an empty MetaInfo is
        // created when the listing has none.
        mEditedListing.setMeta(ObjectUtil.firstNonNull(mEditedListing.getMeta(), new PrivateListing.MetaInfo()));
        final MetaInfo metaInfo = mEditedListing.getMeta();

        // The level from onCreate is used only when the stored level is invalid, so an edited
        // listing keeps the level it was saved with.
        if (!mEditedListing.getListingLevelAsEnum().isValid()) {
            metaInfo.setListingLevel(listingLevel.name());
        }

        // Listings without a valid mode default to money only.
        if (!mEditedListing.getListingModeAsEnum().isValid())
            metaInfo.setListingMode(ListingMode.MONEY.name());

        final ListingMode listingMode = this.mEditedListing.getListingModeAsEnum();

        if (refreshBuyingCost) {
            final BigDecimal sellersPercentage = mEditedListing.getResellerDiscountAsBigDecimal();
            // Buying cost is 100 minus the reseller discount: a discount of 25 gives 75, a missing
            // one gives 100, and 12.5 gives 87.5, which toBigInteger truncates to 87.
            final BigDecimal myBuyingCostPercentage = BigDecimal.valueOf(100l)
                    .subtract(ObjectUtil.firstNonNull(sellersPercentage, BigDecimal.ZERO));
            // With a product bounty the label shows the product price; otherwise it shows the
            // percentage text and the from-seller's-price text joined with no separator.
            myBuyingCost.setText
                    (mBountyWProduct != null
                            ? getString(R.string.lbl_my_cost_frm, CurrencyUtils.formatPrice
                            (CreatePrivateListingActivity.this, mBountyWProduct.getProduct().getTopLevelVariant().getPrice()))
                            : TextUtils.join("", Arrays.asList
                            (getString(R.string.lbl_my_cost_frm, myBuyingCostPercentage.toBigInteger().toString()),
                                    getString(R.string.lbl_percentage_from_sellers_price))));
        }

        // Clearing happens before the branch so that fields a mode hides do not keep stale values
        // from the mode before.
        if (!fillTextFields) {
            mainPriceEt.setText("");
            altPriceEt.setText("");
            priceMultiplierEt.setText("");
        }

        switch (mEditedListing.getListingLevelAsEnum()) {
            // Covers PRODUCT and any level other than MERCHANT: prices are absolute amounts, the
            // money hint is the product's own price, and the multiplier row is hidden.
            default:
                mainPriceRightLbl.setVisibility(View.GONE);
                priceMultiplierContainer.setVisibility(View.GONE);
                switch (listingMode) {
                    case MONEY:
                        mainPriceContainer.setVisibility(View.VISIBLE);
                        altPriceContainer.setVisibility(View.GONE);
                        mainPriceLbl.setText(getString(R.string.lbl_price_in_frm, getMoneyCurrency().toString()));
                        mainPriceEt.setHint(CurrencyUtils.formatMoney(CreatePrivateListingActivity.this,
                                mBountyWProduct.getProduct().getTopLevelVariant().getPrice().getMoneyPrice(), true, "0"));
                        if (fillTextFields) {
                            mainPriceEt.setText(mEditedListing.getMeta().getMoneyAmount());
                        }
                        break;
                    // Points only: just the points field is shown; the money label and hint are
                    // left untouched because their container is hidden.
                    case POINTS:
                        mainPriceContainer.setVisibility(View.GONE);
                        altPriceContainer.setVisibility(View.VISIBLE);
                        if (fillTextFields) altPriceEt.setText(mEditedListing.getMeta().getPointsAmount());
                        break;
                    case EITHER:
                    case BOTH:
                        ViewUtils.setVisibility(View.VISIBLE, mainPriceContainer, altPriceContainer);
                        mainPriceLbl.setText(getString(R.string.lbl_price_in_frm, getMoneyCurrency().toString()));
                        mainPriceEt.setHint(CurrencyUtils.formatMoney(CreatePrivateListingActivity.this,
                                mBountyWProduct.getProduct().getTopLevelVariant().getPrice().getMoneyPrice(), true, "0"));
                        if (fillTextFields) {
                            mainPriceEt.setText(mEditedListing.getMeta().getMoneyAmount());
                            altPriceEt.setText(mEditedListing.getMeta().getPointsAmount());
                        }
                        break;
                }
                break;
            // For a seller listing the main field holds a percentage of the seller's price instead
            // of an amount, and the points-price row is never shown.
            case MERCHANT:
                altPriceContainer.setVisibility(View.GONE);
                switch (listingMode) {
                    case MONEY:
                        priceMultiplierContainer.setVisibility(View.GONE);
                        // The stored money factor is a fraction, shown as a whole percent by
                        // getPercentage.
                        if (fillTextFields) mainPriceEt.setText
                                (getPercentage(mEditedListing.getMoneyFactorAsBigDecimal()));
                        break;
                    default:
                        // Any mode with points needs a multiplier that gives how many points one
                        // unit of the user's currency is worth.
                        priceMultiplierContainer.setVisibility(View.VISIBLE);
                        final Currency currency = Services.get().getUserService().getSettings().getMyCurrency();
                        final String pointsNoun = CurrencyUtils.getPointsNoun(this, 100);
                        priceMultiplierLbl.setText(getString(R.string.lbl_1_frm_in_points, currency.toString(), pointsNoun));

                        if (fillTextFields) {
                            mainPriceEt.setText
                                    (getPercentage(mEditedListing.getMoneyFactorAsBigDecimal()));
                            priceMultiplierEt.setText(mEditedListing.getMeta().getPointsMultiplier());
                        }
                        break;
                }
        }
    }

    @NonNull
    private Currency getMoneyCurrency() {
        return Services.get().getUserService().getSettings().getMyCurrency();
    }

    /**
     * Turns a stored fraction into whole-percent text: 0.15 gives "15", 0.125 gives 12.5 truncated
     * to "12", and null gives an empty string.
     */
    private String getPercentage(@Nullable final BigDecimal fraction) {
        return String.valueOf((fraction == null ? "" : fraction.scaleByPowerOfTen(2).intValue()));
    }

    private void finishWithExtra(@Nullable final Bounty bounty) {
        finishWithExtra(bounty, false);
    }

    /**
     * The result intent is built inside the processing-dialog callback. With showMarketplaceDialog
     * the activity finishes only from that dialog's callback, which also needs mBountyWProduct for
     * its image, so the caller passes true only when it is set.
     */
    private void finishWithExtra(@Nullable final Bounty bounty, final boolean showMarketplaceDialog) {
        AppUtil.displayProcessingDialog(this, dialog -> {
            final Intent resultIntent = BundleUtil.privateListingInfoToIntent(PrivateListing.PrivateListingInfo.create(bounty));
            if (showMarketplaceDialog) {
                ShopUtils.displayListedInMarketplaceDialog(this, mBountyWProduct.getProduct().getImageUrl(), mEditedListing,
                        dialog1 -> Tools.finishActivityWithResult(this, RESULT_OK, resultIntent));
            } else Tools.finishActivityWithResult(this, RESULT_OK, resultIntent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marketplace_listing, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The Done item is rebuilt every time the menu is prepared, so its custom view always
        // calls handleDonePress.
        refreshActionMenu(menu.findItem(R.id.action_done));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Copies the fields into the listing meta for the current level and mode. A blank or
     * unparsable field gets an error on it and the method returns without saving; otherwise the
     * bounty is created or updated.
     */
    private void handleDonePress() {
        final PrivateListing.MetaInfo metaInfo = mEditedListing.getMeta();

        final ListingMode listingMode = mEditedListing.getListingModeAsEnum();
        // Points currency is set only for modes that include points, and cleared otherwise so a
        // mode switch leaves no stale value.
        metaInfo.setPointsCurrency(listingMode.hasPoints() ? PointCurrency.POINT.toString() : null);
        final ListingLevel listingLevel = mEditedListing.getListingLevelAsEnum();
        switch (listingLevel) {
            case MERCHANT:
                metaInfo.setListingLevel(ListingLevel.MERCHANT.toString());
                // The merchant id comes from the product when there is one, else from the company,
                // and is null with neither.
                metaInfo.setMerchantId
                        (mBountyWProduct != null
                                ? mBountyWProduct.getProduct().getMerchantId()
                                : mCompany != null
                                ? mCompany.getId()
                                : null);
                String percent;
                // handle money
                final BigDecimal moneyVal = getBigDecimal(mainPriceEt);
                if (moneyVal == null) return;
                // The entered percent is stored as a fraction: 15 becomes 0.15, the inverse of
                // getPercentage.
                percent = moneyVal.scaleByPowerOfTen(-2).toString();
                metaInfo.setMoneyFactor(percent);

                // The multiplier must be a whole number when the mode has points; with money only
                // it is cleared.
                if (listingMode.hasPoints()) {
                    final Integer priceVal = getPointsMultiplier(priceMultiplierEt);
                    if (priceVal == null) return;
                    else metaInfo.setPointsMultiplier(priceVal.toString());
                } else metaInfo.setPointsMultiplier(null);
                break;
            case PRODUCT:
                metaInfo.setListingLevel(ListingLevel.PRODUCT.toString());
                // A product-level listing needs the product bounty for the merchant id and the
                // product bounty id.
                metaInfo.setMerchantId(mBountyWProduct.getProduct().getMerchantId());
                metaInfo.setProductBountyId(mBountyWProduct.getId());
                // handle points
                if (listingMode.hasPoints()) {
                    final BigDecimal priceVal = getBigDecimal(altPriceEt);
                    if (priceVal == null) return;
                    else metaInfo.setPointsAmount(priceVal.toString());
                } else metaInfo.setPointsAmount(null);

                // handle money
                if (listingMode.hasMoney()) {
                    final BigDecimal priceVal = getBigDecimal(mainPriceEt);
                    if (priceVal == null) return;
                    else metaInfo.setMoneyAmount(priceVal.toString());
                    // The currency is stored next to the amount, so a later change of the user's
                    // currency does not alter what this amount means.
                    metaInfo.setMoneyCurrency(getMoneyCurrency().name());
                } else {
                    metaInfo.setMoneyAmount(null);
                    metaInfo.setMoneyCurrency(null);
                }
                break;
        }

        // The listing's own validity check runs only after every field has been copied in; if it
        // fails, nothing is sent to the service.
        if (!mEditedListing.isValid()) Salute.error(this, R.string.private_listing_not_valid, Toast.LENGTH_SHORT).show();
        else {
            final Description description = new Description(mEditedListing.toString());
            final Bounty bounty;
            try {
                if (mEditingBounty != null) {
                    // The edited bounty is cloned so the update call gets both the old bounty and
                    // the copy with the new description.
                    bounty = DataUtils.cloneObj(mEditingBounty, Bounty.class);
                    bounty.setDescription(description);
                    Services.get().getBountyService().updateBounty(mEditingBounty, bounty);
                    // The result carries the updated clone.
                    finishWithExtra(bounty);
                } else {
                    // New listings are always of private-listing type with real identity forced,
                    // and are created before activation, in that order.
                    bounty = new Bounty();
                    bounty.setType(Bounty.BountyType.PRIVATE_LISTING.name());
                    bounty.setIdentityMode(IdentityMode.FORCED_REAL);
                    bounty.setDescription(description);
                    Services.get().getBountyService().createBounty(bounty);
                    Services.get().getBountyService().activateBounty(bounty);
                    // The marketplace dialog appears only for new product listings, since it shows
                    // the product image.
                    if (mBountyWProduct != null) finishWithExtra(bounty, true);
                    else finishWithExtra(bounty);
                }
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        }
    }

    @Override
    public void on(final SettingsChangeEvent event) {
        super.on(event);
        // The Done item is rebuilt only for company or system settings changes; other reasons are
        // left to the base handling.
        AppUtil.executeIfMemberOf(() -> refreshActionMenu(actionMenu), event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    /**
     * Parses the trimmed text as an int: "  7 " gives 7. Blank text sets a required-field error,
     * and text such as "7.5" sets an invalid-field error, since NumberFormatException is an
     * IllegalArgumentException; both cases return null.
     */
    private Integer getPointsMultiplier(final EditText editText) {
        final String number = editText.getText().toString();
        int errMsgRes = R.string.error_field_required;
        if (StringUtils.trimToNull(number) != null) try {
            return Integer.parseInt(number.trim());
        } catch (IllegalArgumentException e) {
            errMsgRes = R.string.error_field_invalid;
        }
        editText.setError(getString(errMsgRes));
        return null;
    }

    /**
     * Parses the trimmed text as a BigDecimal with its scale kept, so "12.50" gives 12.50. Blank
     * text sets a required-field error, and unparsable text sets an invalid-field error; both
     * cases return null.
     */
    private BigDecimal getBigDecimal(final EditText editText) {
        final String number = editText.getText().toString();
        int errMsgRes = R.string.error_field_required;
        if (StringUtils.trimToNull(number) != null) try {
            return new BigDecimal(number.trim());
        } catch (IllegalArgumentException e) {
            errMsgRes = R.string.error_field_invalid;
        }
        editText.setError(getString(errMsgRes));
        return null;
    }

    /**
     * Stops at the first blank field and marks only that field with an error, so later fields are
     * not checked.
     */
    private boolean allValid(final EditText... editTexts) {
        for (final EditText editText : editTexts)
            if (StringUtils.trimToNull(editText.getText().toString()) == null) {
                editText.setError(getString(R.string.error_field_required));
                return false;
            }
        return true;
    }
}
