/*
 * Pages a list of rich-text strings for a ViewPager, one TextView per page, and adds one custom
 * tab per label to the given TabLayout when it is constructed. The page count comes from content
 * alone, and the adapter does not check the two lists against each other. For tabs to line up with
 * pages, tabLabels and content need the same length and order.
 */
package co.fenlafen.android.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import co.fenlafen.android.R;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ProductDetailsPagerAdapter extends PagerAdapter {
    private final LayoutInflater mLayoutInflater;
    /**
     * Supplies both the page count and each page's text.
     */
    private final List<String> mContent;

    public ProductDetailsPagerAdapter(FragmentActivity host, TabLayout tabLayout, List<String> tabLabels, List<String> content) {
        mLayoutInflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContent = content;

        // Tabs are added in label order; nothing here links a tab to a page.
        for (String label : tabLabels) {
            ViewUtils.addCustomTab(tabLayout, mLayoutInflater, label);
        }
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key object, so comparing identity is
        // enough.
        return view == object;
    }

    @Override @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast requires the layout's root to be a TextView. It is inflated without attaching
        // so the TextView itself, not the container, is what gets added and returned.
        TextView textView = (TextView) mLayoutInflater.inflate(
                R.layout.product_details_pager_item, container, false);
        ViewUtils.setRichViewText(textView, mContent.get(position));
        container.addView(textView);
        return textView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
