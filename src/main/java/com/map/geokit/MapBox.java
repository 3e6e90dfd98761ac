/*
 * A box of two corner positions with helpers that interpolate between its south-west and
 * north-east corners.
 */
package com.map.geokit;

import com.mirivex.android.Box;
import com.mirivex.android.Position;

public class MapBox extends Box {
	public MapBox(Box box) {
		super(box.getSouthWest(), box.getNorthEast());
	}

	public MapBox(Position p1, Position p2) {
		super(p1, p2);
	}

	public Position getCenter() {
		return getPosition(0.5f, 0.5f);
	}

	/**
	 * Linear interpolation on each axis: 0 gives the south-west value and 1 the north-east value;
	 * longitudes 10 to 14 at 0.5 give 12.
	 */
	public Position getPosition(float horizontalPercentage,
			float verticalPercentage) {

		double longitude = (getSouthWest().getWGS84Longitude() + ((getNorthEast()
				.getWGS84Longitude() - getSouthWest().getWGS84Longitude()) * horizontalPercentage));
		double latitude = (getSouthWest().getWGS84Latitude() + ((getNorthEast()
				.getWGS84Latitude() - getSouthWest().getWGS84Latitude()) * verticalPercentage));
		Position position = new Position(1, longitude, latitude);
		return position;
	}
}
