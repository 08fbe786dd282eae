package com.blogspot.fentaro.soundprofilestoggle.model;

import static app.util.AppSettings.*;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * The sound profile POJO.
 */
public class Profile extends Levels {

	private String t;

	/**
	 * Icon index; a negative value means the default icon
	 */
	private int c;

	private int i;

	/** Scratch field used by widgets to pass the profile's list position **/
	public Integer u;

	/** Set of IDs when assigning IDs to all profiles to confirm uniqueness **/
	private static transient HashSet<Integer> ids;

	/**
	 * Default constructor
	 */
	public Profile() {
		super();
	}

	/**
	 * Gives every profile in {@code list} a unique non-zero ID
	 *
	 * @param list
	 *            List of profiles
	 */
	public static void setAllIds(final List<Profile> list) {
		Random rand;

		// Resets the shared set, so IDs reserved through setId are forgotten.
		ids = new HashSet<Integer>();

		if (null != list) {
			for (int pos = 0; pos < list.size(); pos++) {
				final Profile p = list.get(pos);
				if (p != null) {

					boolean flag = false;

					do {
						// Zero never counts as added, so every profile ends with a non-zero ID
						// unique within the list.
						flag = p.getI() != 0 ? ids.add(Integer.valueOf(p.getI())) : false;

						if (!flag) {
							rand = new Random();
							p.setI(rand.nextInt());
						}
					} while (!flag);
				}
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param id ID of the profile
	 */
	public Profile(final int id) {
		super();

		setId(id);
	}

	/**
	 * Sets the ID, replacing it with a random one if it is zero or already taken
	 *
	 * @param id Initial id to set
	 */
	private void setId(int id) {
		this.i = id;

		if (ids == null) {
			ids = new HashSet<Integer>();
		}

		Random r = new Random();

		// A zero id is replaced with a random one. Taken ids are redrawn until the shared set
		// accepts one.
		this.i = id == 0 ? r.nextInt() : id;

		while (!ids.add(Integer.valueOf(this.i))) {
			r = new Random();
			this.i = r.nextInt();
		}
	}

	public int getC() {
		return c;
	}

	public int getI() {
		return i;
	}

	public String getT() {
		return t;
	}

	public void setC(final int value) {
		c = value;
	}

	public void setI(int id) {
		this.i = id;
	}

	public void setT(final String value) {
		t = value;
	}

	@Override
	public String toString() {
		initGson();

		return gson.toJson(this);
	}
}
