/*
 * Read-only data holder whose seven fields, four string arrays, a BigInteger, a string and an
 * Integer, have getters but no setters.
 */
package com.blogspot.fentaro.soundprofilestoggle.model;

import java.math.BigInteger;

/**
 * PerApp
 */
public class PerApp {
	private String[] ba;

	private String[] big;

	private BigInteger c;

	private String[] el;

	private String[] ma;

	private String n;

	private Integer r;

	public String[] getBa() {
		return ba;
	}

	public String[] getBig() {
		return big;
	}

	public BigInteger getC() {
		return c;
	}

	public String[] getEl() {
		return el;
	}

	public String[] getMa() {
		return ma;
	}

	public String getN() {
		return n;
	}

	public Integer getR() {
		return r;
	}
}
