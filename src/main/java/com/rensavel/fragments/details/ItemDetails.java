package com.rensavel.fragments.details;

import com.rensavel.entity.Item;

/**
 * The item of one details page with its number and the page it was opened from ("list" or "map").
 */
public class ItemDetails {

	private final Item item;
	private final int position;
	private final String cameFrom;

	public ItemDetails(Item item, int position, String cameFrom) {
		this.item = item;
		this.position = position;
		this.cameFrom = cameFrom;
	}

	public Item getItem() {
		return item;
	}

	public int getPosition() {
		return position;
	}

	public String getCameFrom() {
		return cameFrom;
	}
}
