/*
 * Shows a job's benefits as a labelled grid of icon-and-text cells. setup appends a label and an
 * inflated GridView to a given LinearLayout and hands the grid this adapter. getView then builds
 * or reuses a TextView for each benefit. Its text and tinted start icon come from two switches
 * over the Benefit enum. Values other than the four handled cases fall back to a help icon and a
 * placeholder string.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BenefitsGridAdapter extends BaseAdapter {

  private final GridView mGridView;
  private final List<Bounty.JobInfo.Benefit> mBenefits;

  public BenefitsGridAdapter(GridView gridView, List<Bounty.JobInfo.Benefit> benefits) {
    mGridView = gridView;
    mBenefits = benefits;
  }

  private Drawable getIcon(Bounty.JobInfo.Benefit value, Context ctx) {
    // Every icon is sized to the small menu-icon dimension, so cells line up whatever glyph is
    // chosen.
    IconicsDrawable icon = new IconicsDrawable(ctx)
        .sizePx(ctx.getResources().getDimensionPixelSize(R.dimen.menu_icon_size_small));

    switch (value) {
      case TRAVEL:
        icon.icon(GoogleMaterial.Icon.gmd_card_travel);
        break;
      case MEALS:
        icon.icon(GoogleMaterial.Icon.gmd_restaurant);
        break;
      case HOUSING:
        icon.icon(GoogleMaterial.Icon.gmd_home);
        break;
      case HEALTH_INSURANCE:
        icon.icon(GoogleMaterial.Icon.gmd_healing);
        break;
      default:
        icon.icon(GoogleMaterial.Icon.gmd_help);
    }
    // The tint is applied after the glyph is picked, so the fallback help icon is tinted too.
    DrawableCompat.setTint(icon, ContextCompat.getColor(ctx, R.color.edge_blue));
    return icon;
  }

  private String getText(Context ctx, Bounty.JobInfo.Benefit value) {
    int textRes;
    // Switching on a null enum value throws NullPointerException, so the list must hold no nulls.
    switch (value) {
      case TRAVEL:
        textRes = R.string.travel;
        break;
      case MEALS:
        textRes = R.string.meals;
        break;
      case HOUSING:
        textRes = R.string.housing;
        break;
      case HEALTH_INSURANCE:
        textRes = R.string.health_insurance;
        break;
      default:
        textRes = R.string.placeholder;
    }
    return ctx.getString(textRes);
  }

  @Override
  public int getCount() {
    return mBenefits.size();
  }

  @Override
  public Object getItem(int position) {
    return mBenefits.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the enum ordinal, so two equal benefits in the list share an id.
    return mBenefits.get(position).ordinal();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The grid's context is used rather than the parent's, and the same context serves text, icon
    // and dimension lookups.
    Context ctx = mGridView.getContext();

    TextView benefitView;
    if (convertView == null) {
      benefitView = new TextView(ctx);
      // The text appearance is set only on new views; recycled views keep it, while text, padding
      // and icon below are reset on every call.
      benefitView.setTextAppearance(ctx, R.style.EdgeTextView);
    } else {
      benefitView = (TextView) convertView;
    }

    Bounty.JobInfo.Benefit benefit = (Bounty.JobInfo.Benefit) getItem(position);
    // StringUtils.capitalize upper-cases only the first character and leaves the rest of the
    // resource text unchanged.
    benefitView.setText(StringUtils.capitalize(getText(ctx, benefit)));
    benefitView.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(R.dimen.spacing_medium));
    benefitView.setCompoundDrawablesRelativeWithIntrinsicBounds(getIcon(benefit, ctx), null, null, null);
    return benefitView;
  }

  public static void setup(@Nullable LinearLayout linearLayout, @Nullable List<Bounty.JobInfo.Benefit> benefits) {
    // A missing layout or an empty list leaves the layout untouched, including its visibility.
    // Each successful call appends another label and grid, so calling it twice on one layout
    // duplicates both.
    if (linearLayout == null || benefits == null || benefits.isEmpty()) return;
    linearLayout.setVisibility(View.VISIBLE);
    TextView lblBenefits = new TextView(linearLayout.getContext());
    lblBenefits.setTextAppearance(linearLayout.getContext(), R.style.BountyDescription);
    lblBenefits.setText(R.string.lbl_benefits);
    lblBenefits.setTextSize(TypedValue.COMPLEX_UNIT_PX, linearLayout.getContext().getResources().getDimension(R.dimen.body_details_text_size));
    lblBenefits.setPadding(0, linearLayout.getContext().getResources().getDimensionPixelSize(R.dimen.default_padding), 0, 0);
    linearLayout.addView(lblBenefits);

    // The parent is passed only to resolve layout params; attachToRoot is false because the grid
    // is added explicitly below.
    final GridView benefitsGrid = (GridView) LayoutInflater.from(linearLayout.getContext())
        .inflate(R.layout.benefits_grid_layout, linearLayout, false);
    benefitsGrid.setAdapter(new BenefitsGridAdapter(benefitsGrid, benefits));
    linearLayout.addView(benefitsGrid);
  }
}
