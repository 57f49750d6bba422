package com.mivavo.learningjapan.voice;

/**
 * What recognizers share: how close a recognised text is to the expected one.
 */
public class BaseVoiceRecognizer {

	/**
	 * 1 minus the edit distance over the longer length, ignoring case and spaces: 1 for equal
	 * texts, 0 for texts with nothing in common.
	 */
	public static double similarity(String expected, String actual) {
		String a = expected.toLowerCase().replace(" ", "");
		String b = actual.toLowerCase().replace(" ", "");
		int longer = Math.max(a.length(), b.length());
		if (longer == 0) {
			return 1.0;
		}
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return 1.0 - (double) previous[b.length()] / longer;
	}
}
