/*
 * Groups one merchant's cart items with that merchant's name, links, item count and total. The
 * count and total are read as given, not summed from the list.
 */
package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One merchant's part of a cart, with the quantity and total price of its items. */
@JsonRootName("cartMerchantItems")
public class EDSPCartMerchantItems implements Serializable {

	private String merchant;
	private String merchantName;
	private String merchantDetailUrl;
	private String merchantAgbLink;
	/**
	 * Kept apart from items, and nothing here adds up the items' quantities, so the two can
	 * disagree.
	 */
	private int quantity;
	private BigDecimal totalPrice;
	/**
	 * Starts empty, so a merchant without items gives an empty list rather than null.
	 */
	private List<EDSPCartItem> items = new ArrayList<EDSPCartItem>();

	public String getMerchant() {
		return merchant;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantDetailUrl() {
		return merchantDetailUrl;
	}

	public String getMerchantAgbLink() {
		return merchantAgbLink;
	}

	public int getQuantity() {
		return quantity;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public List<EDSPCartItem> getItems() {
		return items;
	}
}
