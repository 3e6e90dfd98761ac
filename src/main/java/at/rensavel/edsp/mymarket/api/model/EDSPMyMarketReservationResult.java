package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The orders, one per merchant, that reserving a cart created. */
@JsonRootName("reservationResult")
public class EDSPMyMarketReservationResult implements Serializable {

	private List<EDSPMyMarketOrder> orders = new ArrayList<EDSPMyMarketOrder>();

	public List<EDSPMyMarketOrder> getOrders() {
		return orders;
	}
}
