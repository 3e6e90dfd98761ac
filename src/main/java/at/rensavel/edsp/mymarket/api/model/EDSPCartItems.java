package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The items sent to the cart in one add request. */
@JsonRootName("cartItems")
public class EDSPCartItems implements Serializable {

	private List<EDSPCartItem> items = new ArrayList<EDSPCartItem>();

	public List<EDSPCartItem> getItems() {
		return items;
	}
}
