package app.util;

/**
 * Log level read where errors are swallowed.
 */
public class AppLog {

	public static int level;
}
