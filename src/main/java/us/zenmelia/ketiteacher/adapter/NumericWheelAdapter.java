package us.zenmelia.ketiteacher.adapter;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getItem(int index) {
        // Slots past either end are empty, as in ListWheelAdapter.
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    public int getItemsCount() {
        // Both ends count: 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    public int getMaximumLength() {
        // Width of the wider end: -5 to 10 gives 2, since "-5" and "10" are both two characters.
        return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
    }
}
