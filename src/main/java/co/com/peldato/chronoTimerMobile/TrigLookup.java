/*
 * Turns a dial angle, in 1024ths of a turn, into a rounded integer offset by scaling its sine or
 * cosine by a radius. Both methods share one rounding helper.
 */
package co.com.peldato.chronoTimerMobile;

/**
 * Integer sine and cosine for the dials. An angle has 1024 units to a full turn, and the result is
 * radius times the sine or cosine of that angle, rounded. Example: sin(100, 256) gives 100.
 */
public class TrigLookup {

	public static int sin(int radius, int angle) {
		return round(radius * Math.sin(angle * Math.PI / 512));
	}

	public static int cos(int radius, int angle) {
		return round(radius * Math.cos(angle * Math.PI / 512));
	}

	// CLDC 1.1 has no Math.round for doubles.
	private static int round(double value) {
		// Adding 0.5 and then flooring rounds halves upward, so -2.5 becomes -2, not -3.
		return (int) Math.floor(value + 0.5);
	}
}
