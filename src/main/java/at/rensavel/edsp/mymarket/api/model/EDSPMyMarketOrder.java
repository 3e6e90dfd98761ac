/*
 * One order at a single merchant: the merchant's name and links, a total price, the ordered items
 * (each with its own state) and a thread of messages. Both lists start empty, so an order without
 * items or messages yields empty lists, not null.
 */
package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A reservation at one merchant: its items with their states and the messages about it. */
@JsonRootName("order")
public class EDSPMyMarketOrder implements Serializable {

	/**
	 * Static nested, so it can be created and serialized without an enclosing order. It holds a
	 * text, a date and a flag that marks who wrote it.
	 */
	public static class Message implements Serializable {
		private String text;
		private Date date;
		private boolean fromMerchant;

		public String getText() {
			return text;
		}

		public Date getDate() {
			return date;
		}

		public boolean isFromMerchant() {
			return fromMerchant;
		}
	}

	private String id;
	private String merchant;
	private String merchantName;
	private String merchantDetailUrl;
	private String merchantAgbLink;
	private BigDecimal totalPrice;
	private List<EDSPCartItem> items = new ArrayList<EDSPCartItem>();
	/**
	 * Messages and items are separate lists; nothing links a message to a particular item.
	 */
	private List<Message> messages = new ArrayList<Message>();

	public String getId() {
		return id;
	}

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

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public List<EDSPCartItem> getItems() {
		return items;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
