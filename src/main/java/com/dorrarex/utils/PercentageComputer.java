/*
 * Turns two numeric count strings into support and oppose percentages, each rounded and followed
 * by "%".
 */
package com.dorrarex.utils;

public class PercentageComputer {

	public static String[] computePercentage(String supportNum, String opposeNum) {
		float supportPercent = Float.valueOf(supportNum)
				/ (Float.valueOf(supportNum) + Float.valueOf(opposeNum));
		float opposePercent = 1 - supportPercent;
		// Adding 0.5 before truncating rounds half up: 1 and 2 give "33%" and "67%". Two zeros
		// give NaN, which casts to 0, so the result is "0%" twice. Text that is not a number
		// throws NumberFormatException.
		return new String[] {
				String.valueOf((int) (supportPercent * 100 + 0.5F)) + "%",
				String.valueOf((int) (opposePercent * 100 + 0.5F)) + "%"
		};
	}
}
