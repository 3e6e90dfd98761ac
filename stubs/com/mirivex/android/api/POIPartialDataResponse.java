// Stands in for the map SDK com.mirivex.android: a response kind the app receives but never gets here.
package com.mirivex.android.api;

public class POIPartialDataResponse {
}
