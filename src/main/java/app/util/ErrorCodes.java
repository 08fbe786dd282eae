package app.util;

/**
 * Application constants.
 */
public class ErrorCodes {

	/**
	 * Set once in the static block below and always 0.
	 */
	public static final int DEFAULT_VALUE;

	static {
		DEFAULT_VALUE = 0;
		System.getProperty("line.separator");
	}
}
