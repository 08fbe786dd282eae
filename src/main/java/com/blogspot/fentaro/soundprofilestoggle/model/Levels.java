/*
 * Holds six optional level values, each null when unset, with plain getters and setters. toString
 * serialises the object as JSON through the shared Gson after initGson.
 */
package com.blogspot.fentaro.soundprofilestoggle.model;

import static app.util.AppSettings.*;

/**
 * Levels
 */
public class Levels {

	private Integer m;

	private Integer r;

	private Integer a;

	private Integer n;

	private Integer l;

	private Integer e;

	public Integer getA() {
		return a;
	}

	public Integer getE() {
		return e;
	}

	public Integer getL() {
		return l;
	}

	public Integer getM() {
		return m;
	}

	public Integer getN() {
		return n;
	}

	public Integer getR() {
		return r;
	}

	/**
	 * A single set level, even 0, makes this false. The alarm handlers skip applying any data for
	 * which this is true.
	 */
	public boolean isAllNull() {
		return m == null && //
				r == null && //
				a == null && //
				n == null && //
				l == null && //
				e == null;
	}

	public void setA(final Integer value) {
		a = value;
	}

	public void setE(final Integer value) {
		e = value;
	}

	public void setL(final Integer value) {
		l = value;
	}

	public void setM(final Integer value) {
		m = value;
	}

	public void setN(final Integer value) {
		n = value;
	}

	public void setR(final Integer value) {
		r = value;
	}

	@Override
	public String toString() {
		initGson();

		return gson.toJson(this);
	}
}
