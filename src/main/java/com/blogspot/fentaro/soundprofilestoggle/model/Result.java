/*
 * Data holder of a Long, two strings, four string arrays and an array of PerApp entries. Every
 * field has a getter, and only v can also be set.
 */
package com.blogspot.fentaro.soundprofilestoggle.model;

/**
 * Result
 */
public class Result {

	private Long v;

	private String bi;

	private String[] ma;

	private String[] el;

	private String[] big;

	private String[] ba;

	private PerApp[] pa;

	private String bu;

	public String[] getBa() {
		return ba;
	}

	public String getBi() {
		return bi;
	}

	public String[] getBig() {
		return big;
	}

	public String getBu() {
		return bu;
	}

	public String[] getEl() {
		return el;
	}

	public String[] getMa() {
		return ma;
	}

	public PerApp[] getPa() {
		return pa;
	}

	public Long getV() {
		return v;
	}

	public void setV(final Long value) {
		this.v = value;
	}
}
