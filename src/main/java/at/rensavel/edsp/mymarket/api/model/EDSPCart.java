/*
 * Data-only model of a cart: an id, the item groups by merchant and a total price. Nothing here
 * sets the fields, and the total is not worked out from the items.
 */
package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A session's cart: the items grouped by merchant and the total price. */
@JsonRootName("cart")
public class EDSPCart implements Serializable {

	private String id;
	/**
	 * Starts empty rather than null, so a cart without merchants reads as an empty list.
	 */
	private List<EDSPCartMerchantItems> cartItems = new ArrayList<EDSPCartMerchantItems>();
	private BigDecimal totalPrice;

	public String getId() {
		return id;
	}

	public List<EDSPCartMerchantItems> getCartItems() {
		return cartItems;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}
}
