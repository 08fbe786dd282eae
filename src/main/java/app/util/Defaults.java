package app.util;

/**
 * Debug switch read where errors are swallowed.
 */
public class Defaults {

	public static final int DEBUG = 0;
}
