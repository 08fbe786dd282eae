/*
 * Holds one weekday's ordered plan ids and an optional display title.
 */
package com.blogspot.fentaro.soundprofilestoggle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan ids that run on one day, in time order. The title replaces the day's name when equal
 * days are folded together.
 */
public class Timeline {

	/** Day index, Monday = 0 **/
	private final int id;

	/**
	 * getItems returns this list as is, so callers fill it in place.
	 */
	private final List<Integer> items = new ArrayList<Integer>();

	/**
	 * Null until setTitle is called.
	 */
	private String title;

	public Timeline(final int day) {
		this.id = day;
	}

	public int getId() {
		return id;
	}

	public List<Integer> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String value) {
		title = value;
	}
}
