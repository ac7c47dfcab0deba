/*
 * Shows a list of cart products in OrderProductHolder rows, each inflated from
 * merchant_product_item_layout. The adapter keeps the caller's list reference and reads it by
 * index on every bind. A tap on a row's more-menu icon opens MoreMenuOrderProductDialogFragment
 * for that row's product. The dialog's callback then either shows a short toast or opens the
 * comment screen so the user can review the product.
 */
package co.fenlafen.android.shop;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.comment.CreateCommentActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.Salute;

import java.util.List;

public class OrderProductsRecyclerAdapter
        extends RecyclerView.Adapter<OrderProductHolder> {
    private final FragmentActivity mActivity;
    private final List<ShoppingCart.ProductInfo> mProductInfos;

    OrderProductsRecyclerAdapter(FragmentActivity activity,
                                 List<ShoppingCart.ProductInfo> productInfos) {
        mActivity = activity;
        mProductInfos = productInfos;
    }

    @Override
    public int getItemCount() {
        return mProductInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductHolder orderProductHolder,
                                 int i) {
        // The product looked up here is captured by both lambdas, so the menu and its callback act
        // on the product that was bound to this row.
        ShoppingCart.ProductInfo productInfo = mProductInfos.get(i);
        orderProductHolder.setProduct(productInfo, v -> {
            MoreMenuOrderProductDialogFragment moreMenuOrderProductDialogFragment =
                    MoreMenuOrderProductDialogFragment.newInstance(productInfo, (menuOption, tag) -> {
                        switch (menuOption) {
                            case TRACK_PACKAGE:
                            case RETURN_OR_REPLACE_ITEMS:
                                // These two options only show the enum constant's name as a short
                                // toast.
                                Salute.info(mActivity, menuOption.name(), Toast.LENGTH_SHORT).show();
                                break;
                            case WRITE_REVIEW: {
                                // A review needs a PRODUCT-type bounty that carries the product's
                                // bounty id and an empty Product object.
                                Bounty bounty = new Bounty();
                                bounty.setId(productInfo.getBountyId());
                                bounty.setType(Bounty.BountyType.PRODUCT.name());
                                bounty.setProduct(new Bounty.Product());
                                CreateCommentActivity.navigate(mActivity, bounty);
                                break;
                            }
                            // Any other menu option is ignored.
                            default:
                                break;
                        }
                    });
            moreMenuOrderProductDialogFragment.show(mActivity.getSupportFragmentManager(),
                    moreMenuOrderProductDialogFragment.getTag());
        });
    }

    @NonNull
    @Override
    public OrderProductHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                 int i) {
        // The parent is passed only for layout parameters; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        return new OrderProductHolder(LayoutInflater.from(mActivity)
                .inflate(R.layout.merchant_product_item_layout, viewGroup, false));
    }
}
