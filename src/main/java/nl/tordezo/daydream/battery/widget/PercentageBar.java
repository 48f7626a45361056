/*
 * Holds one inclusive battery-level range and its color, parsed from "min,max,color" text and
 * written back in that same form.
 */
package nl.tordezo.daydream.battery.widget;

public class PercentageBar {

	public PercentageBar(String in) {
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		String[] values = in.split(",", 3);
		min = Integer.valueOf(values[0]);
		max = Integer.valueOf(values[1]);
		color = Integer.valueOf(values[2]);
	}

	@Override
	public String toString() {
		return Integer.toString(min) + "," + Integer.toString(max) + "," + Integer
				.toString(color);
	}

	public int min;
	public int max;
	public int color;
}
