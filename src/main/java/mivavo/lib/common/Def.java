/*
 * Integer constants shared across the library.
 */
package mivavo.lib.common;

public class Def {
	public static final int  DEFAULT_BUFFER_SIZE = 8192;
	public static final int NUM_ADS_APP_TO_RATING = 2;
	public static final int NUM_RANDOM_ADS = 5;
	


}
