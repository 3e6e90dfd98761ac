/*
 * Serializable data for one product line: merchant, descriptive text, price, quantity and a state,
 * plus creation and change dates that can be set but not read here.
 */
package at.rensavel.edsp.mymarket.api.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One product in a cart or an order. Jackson fills the fields that have only a getter through
 * the field itself.
 */
@JsonRootName("cartItem")
public class EDSPCartItem implements Serializable {

	/**
	 * The states an item can report. This class never moves an item from one state to another and
	 * checks no order between them.
	 */
	public enum State {
		PENDING, CONFIRMED, RELEASED, DONE, CANCELED, RETURNED, ABANDONED
	}

	private String id;
	private String merchant;
	private String name;
	private String manufacturer;
	private String brand;
	private String categoryName;
	private String color;
	private String size;
	private String articleNumber;
	private String thumbnailLink;
	private BigDecimal price;
	private int quantity;
	private State state;
	private Date creationDate;
	private Date changeDate;

	public String getId() {
		return id;
	}

	public String getMerchant() {
		return merchant;
	}

	public String getName() {
		return name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getBrand() {
		return brand;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getColor() {
		return color;
	}

	public String getSize() {
		return size;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Quantity is the only readable field with a setter. Nothing here keeps it positive, so zero
	 * or a negative count is stored as given.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public State getState() {
		return state;
	}

	/**
	 * The dates are write-only in this class; it has no getter for either.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setChangeDate(Date changeDate) {
		this.changeDate = changeDate;
	}
}
