package com.blogspot.fentaro.soundprofilestoggle.model;

import static app.util.AppSettings.*;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Plan
 */
public class Plan {

	/**
	 * Default start hours, taken in turn by plan count. Fractions are half hours, so 9.5f becomes
	 * 570 minutes.
	 */
	public static final float HOURS[] = { 7, 8, 9.5f, 10, 12,// morning
			13, 18, 20, // day
			21, 22.5f, 23 };// night


	/**
	 * Colors are cycled by plan count. The last entry is the initial default.
	 */
	public static final int COLORS[] = {//
			-8899156, -1288398, -13422290, -8143540, -13520940, -7377664, -9402497,
			-16495745, -7005940, -10016178, -12285697
	};


	/** ID **/
	private int i;

	/** Profile ID **/
	private int p = 0;

	/** Plan Color **/
	private int color = COLORS[COLORS.length - 1];

	/** Time in minutes **/
	private int time;

	/** Days **/
	public boolean[] days;

	/** Active status **/
	private boolean on;

	/** Set of IDs when assigning IDs to all plans to confirm uniqueness **/
	private static HashSet<Integer> ids;


	/**
	 * Creates a plan whose defaults are picked from the existing profiles and plans
	 */
	public Plan(final int index) {
		super();
		setId(index);

		// The first non-null profile becomes the fallback profile ID.
		if (profiles != null && profiles.size() > 0) {
			for (int i = 0; i < profiles.size(); i++) {
				final Profile profile = profiles.get(i);
				if (profile != null) {
					p = profile.getI();
					break;
				}
			}
		}


		int size = plans != null ? plans.size() : 0;

		// With 3 existing plans this gives HOURS[3] = 10, so 600 minutes, and it selects day index
		// 3.
		time = (int) (HOURS[size % HOURS.length] * 60);

		days = new boolean[7];
		days[size % 7] = true;

		if (profiles != null && profiles.size() > 0) {
			// Index serves as both ID and list position. Past the end of the list, the first
			// profile is used. A null entry there keeps the fallback found above.
			final Profile chosen = profiles.size() > index ? profiles.get(index) : profiles.get(0);
			if (chosen != null) {
				p = chosen.getI();
			}
		}

		// Pick the next color not yet used by another plan
		boolean check = false;
		do {
			color = COLORS[size % COLORS.length];

			check = false;
			// The search runs only while fewer plans than colors exist, so a free color is always
			// found. With all 11 colors taken, the cycled color is kept.
			if (plans != null && plans.size() < COLORS.length) {
				for (int i = 0; i < plans.size(); i++) {
					final Plan plan = plans.get(i);
					if (plan.color == color) {
						size++;
						check = true;
						break;
					}
				}
			}
		} while (check);
	}

	/**
	 * Makes the IDs of all {@link Plan}s in {@code lplans} unique
	 *
	 * @param lplans
	 *            List of {@link Plan}s
	 */
	public static void setAllIds(final List<Plan> lplans) {
		Random rand;

		// Resets the shared set, so IDs reserved by earlier constructors are forgotten.
		ids = new HashSet<Integer>();

		if (null != lplans) {
			for (int pos = 0; pos < lplans.size(); pos++) {
				final Plan p = lplans.get(pos);
				if (p != null) {

					boolean flag = false;
					do {
						// Duplicates are replaced with random IDs until the set accepts one. Zero
						// is accepted here.
						flag = ids.add(Integer.valueOf(p.getI()));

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
	 * Set the ID
	 *
	 * @param id
	 *            to set
	 */
	private void setId(int id) {
		this.i = id;

		if (ids == null) {
			ids = new HashSet<Integer>();
		}

		Random r = new Random();

		this.i = id == 0 ? r.nextInt() : id;

		// Zero and taken IDs are redrawn. The set keeps every ID reserved since the last
		// setAllIds.
		while (this.i == 0 || !ids.add(Integer.valueOf(this.i))) {
			r = new Random();
			this.i = r.nextInt();
		}
	}

	public int getColor() {
		return color;
	}

	public int getI() {
		return i;
	}

	public int getP() {
		return p;
	}

	/**
	 * @return Time in minutes
	 */
	public int getTime() {
		return time;
	}

	public boolean isOn() {
		return on;
	}

	public void setI(int id) {
		this.i = id;
	}

	public void setOn(final boolean on) {
		this.on = on;
	}

	public void setP(final int value) {
		this.p = value;
	}

	/**
	 * @param value
	 *            Time in minutes
	 */
	public void setTime(final int value) {
		// Accepts 0 to 1440 inclusive. Other values are ignored without notice.
		if (value < 0 || value > 24 * 60) {
			return;
		}

		this.time = value;
	}

	@Override
	public String toString() {
		initGson();

		return gson.toJson(this);
	}
}
