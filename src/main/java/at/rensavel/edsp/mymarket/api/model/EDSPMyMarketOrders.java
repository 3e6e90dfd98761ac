package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of a user's orders and the number of orders that match the filter. */
@JsonRootName("orders")
public class EDSPMyMarketOrders implements Serializable {

	private int totalCount;
	private List<EDSPMyMarketOrder> orders = new ArrayList<EDSPMyMarketOrder>();

	public int getTotalCount() {
		return totalCount;
	}

	public List<EDSPMyMarketOrder> getOrders() {
		return orders;
	}
}
