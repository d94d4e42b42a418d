/*
 * Stand-in for the AMap search SDK (the input-tips server): what Inputtips looks up.
 */
package com.amap.api.services.help;

/**
 * Lacks the SDK's setCityLimit.
 */
public class InputtipsQuery {
	final String keyword;
	final String city;

	/** A null or empty city looks in every city. */
	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}
}
