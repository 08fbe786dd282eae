/*
 * Read-only data holder of a BigInteger, three strings and two Longs, each exposed only through a
 * getter.
 */
package com.blogspot.fentaro.soundprofilestoggle.model;

import java.math.BigInteger;

/**
 * Tag
 */
public class Tag {

	private BigInteger c;

	private String g;

	private String n;

	private Long r;

	private Long s;

	private String u;

	public BigInteger getC() {
		return c;
	}

	public String getG() {
		return g;
	}

	public String getN() {
		return n;
	}

	public Long getR() {
		return r;
	}

	public Long getS() {
		return s;
	}

	public String getU() {
		return u;
	}
}
