/*
 * Wraps a promotion built from a JSON string, with MetaInfo as the meta type handed to
 * BaseMetaModel. Each typed accessor reads the parsed meta and returns null when there is none.
 * valueOf turns empty input into null instead of an empty promotion. isValid first requires a
 * product list in which every product has a sku, then decides by promotion type. The description
 * is read from markDoc at construction and written back to markDoc in toString, so edits made
 * through setDescription appear in the formatted output.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromotionInfo extends BaseMetaModel<PromotionInfo.MetaInfo> {

  /**
   * Field initializers run after the base constructor returns, so this reads whatever description
   * markDoc holds at that point.
   */
  private String description = markDoc.getDescription();

  public PromotionInfo() {
    this(null);
  }

  private PromotionInfo(String json) {
    super(MetaInfo.class, json);
  }

  public static PromotionInfo valueOf(String json) {
    // Both null and "" yield null, so callers must null-check the result.
    return (!StringUtils.isEmpty(json)) ? new PromotionInfo(json) : null;
  }

  @JsonIgnore
  public String getCouponCode() {
    return (meta != null) ? meta.couponCode : null;
  }

  @JsonIgnore
  public Reward getDeliveryFee() {
    // The fee is kept in meta as a string and converted to a Reward on each call.
    return (meta != null) ? Reward.valueOf(meta.deliveryFee) : null;
  }

  public String getDescription() {
    return description;
  }

  @JsonIgnore
  public DiscountInfo getDiscountInfo() {
    return (meta != null) ? meta.discountInfo : null;
  }

  @JsonIgnore
  public List<ProductInfo> getProducts() {
    return (meta != null) ? meta.products : null;
  }

  @JsonIgnore
  public String getType() {
    return (meta != null) ? meta.type : null;
  }

  @JsonIgnore
  public Promotion.PromotionType getTypeAsEnum() {
    return Promotion.PromotionType.asEnum(getType());
  }

  @JsonIgnore
  public boolean hasDiscount() {
    DiscountInfo discountInfo = getDiscountInfo();
    // A percentage of zero counts as no discount: 0.0 gives false and 15.5 gives true. The Float
    // is unboxed for the comparison with 0.
    return (discountInfo != null
        && discountInfo.getPercentageDiscount() != null
        && discountInfo.getPercentageDiscount() != 0);
  }

  @JsonIgnore
  public boolean isValid() {
    List<ProductInfo> products = getProducts();
    if (products == null) {
      return false;
    }
    for (ProductInfo product : getProducts()) {
      if (product.getSku() == null) {
        return false;
      }
    }

    // A DISCOUNT promotion only needs a non-null percentage, so 0 passes here even though
    // hasDiscount reports false. SELECT_ONE needs nothing beyond valid products, and every other
    // type is invalid.
    switch (getTypeAsEnum()) {
      case DISCOUNT:
        DiscountInfo discountInfo = getDiscountInfo();
        return (discountInfo != null && discountInfo.percentageDiscount != null);
      case SELECT_ONE:
        return true;
      default:
        return false;
    }
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @NotNull
  @Override
  public String toString() {
    // Pushes the current description into markDoc before the base class formats it.
    markDoc.setDescription(description);
    return super.toString();
  }

  /**
   * Unknown JSON properties are skipped on read, and null fields are left out on write.
   */
  @Data
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class MetaInfo {

    private String type;
    private Long ttl;

    // Coupon Info
    private String couponCode;

    // Delivery Fee Info
    private String deliveryFee;

    // Discount Info
    private DiscountInfo discountInfo;

    // Product Info
    private List<ProductInfo> products;
  }

  @Data
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class DiscountInfo {

    private Float percentageDiscount;

    public DiscountInfo() {
    }

    public DiscountInfo(Float percentageDiscount) {
      this.percentageDiscount = percentageDiscount;
    }
  }

  @Data
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class ProductInfo {

    private String merchantId;
    private String productId;
    private String sku;
    private String price;
    private String image;

    public ProductInfo() {
    }

    public ProductInfo(String sku, Price price) {
      this(null, sku, price);
    }

    public ProductInfo(String merchantId, String sku, Price price) {
      this.merchantId = merchantId;
      this.sku = sku;
      // The price is stored in its string form, and getAsPrice rebuilds a Price from it.
      this.price = (price != null) ? price.toString() : null;
    }

    @JsonIgnore
    public Price getAsPrice() {
      return Price.valueOf(price);
    }

    public String getMerchantId() {
      return merchantId;
    }

    public String getProductId() {
      return productId;
    }

    public String getSku() {
      return sku;
    }

    public String getImage() {
      return image;
    }
  }
}
