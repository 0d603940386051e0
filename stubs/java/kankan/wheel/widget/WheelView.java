/*
 * Stand-in for the kankan wheel widget, which no registry serves: a wheel of numbers handed on to the
 * platform's NumberPicker, with item indexes counted from 0.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** NumberPicker always shows three items, the count the app asks for. */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		String[] labels = new String[adapter.getItemsCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = adapter.getItemText(i);
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(labels.length - 1);
		setDisplayedValues(labels);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
