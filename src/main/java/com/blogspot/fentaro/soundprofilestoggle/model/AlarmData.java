package com.blogspot.fentaro.soundprofilestoggle.model;

import static app.util.AppSettings.*;

import com.google.gson.Gson;

/**
 * AlarmData extends {@link Profile}
 */
public class AlarmData extends Profile {

	public int planId;

	public int day;

	public int time;

	/**
	 * Transient, so Gson leaves it out of toString and of the JSON passed in intents.
	 */
	public transient long at;

	/**
	 * Default constructor
	 */
	public AlarmData() {
		super();
	}

	/**
	 * Constructor to create a {@link AlarmData} object from the given {@link Profile}
	 */
	public AlarmData(final Profile profile) {
		// A null profile leaves every field at its default.
		super();

		if (profile == null) {
			return;
		}

		setC(profile.getC());
		setT(profile.getT());

		setM(profile.getM());
		setR(profile.getR());
		setA(profile.getA());
		setN(profile.getN());
		setL(profile.getL());
		setE(profile.getE());
	}

	/**
	 * Returns the ID of this {@link AlarmData} object
	 */
	public int getId() {
		// Packs plan, day and time into one number: plan 3, day 2, time 450 gives 320450. It stays
		// distinct only while time is below 10000 and day below 10.
		return (planId * 100000) + (day * 10000) + time;
	}

	@Override
	public String toString() {
		if (gson == null) {
			gson = new Gson();
		}

		return gson.toJson(this);
	}
}
