/*
 * Stand-in for the kankan wheel's numeric adapter (see WheelView): the numbers from min to max, each
 * written with an optional format such as "%02d".
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		// Out-of-range indexes still give numbers here; the library's adapter returns null for
		// them.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
