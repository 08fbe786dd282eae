package web;

/**
 * Joins a base address and a relative part.
 */
public class UrlResolver {

	/**
	 * The relative part is appended as it is, so a link base such as ".../details?id=" takes a
	 * package id and an image base ending in "/" takes a file name.
	 */
	public static String resolve(String base, String rel) {
		return base + rel;
	}
}
