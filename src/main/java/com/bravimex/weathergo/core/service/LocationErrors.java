/*
 * Gives readable names to the integer status codes that location callbacks carry, and keeps
 * Double.MIN_VALUE as text, the coordinate value LocationFetcher treats as invalid.
 */
package com.bravimex.weathergo.core.service;

public class LocationErrors {

	public static final String latitudeMinText = String.valueOf(Double.MIN_VALUE),
			longitudeMinText = String.valueOf(Double.MIN_VALUE);
	
	
	/**
	 * Any code not listed yields null; LocationFetcher sends 1000 on success and -1003 on failure.
	 */
	public static String errorName(int errno) {
		String errName = null;
		switch (errno){
		case -2003:
			errName = "PARSER_YAHOO_ERROR";
			break;
		case -1003:
			errName = "LOCATION_UNAVAILABLE";
			break;
		case -1000:
			errName = "UNKNOWN";
			break;
		case -1001:
			errName = "CANCEL";
			break;
		case -2000:
			errName = "ILLEGAL_ARGUMENT";
			break;
		case -2001:
			errName = "ENCODING_ERROR";
			break;
		case -2002:
			errName = "NETWORK_ON_MAIN_THREAD";
			break;
		case -2006:
			errName = "NETWORK_ERROR";
			break;
		case 1000:
			errName = "OK";
			break;
		}
		return errName;
	}
	
}
