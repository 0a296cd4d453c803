package us.zenmelia.ketiteacher.adapter;

import java.util.ArrayList;

import us.zenmelia.ketiteacher.obj.SubjectObj;

/**
 * Wheel adapter that shows the name of each subject in the list.
 */
public class ListWheelAdapter implements WheelAdapter{

    /** The default items length */
    public static final int DEFAULT_LENGTH = -1;

    // items
    private ArrayList<SubjectObj> list;
    // length
    private int length;

    /**
     * Constructor
     * @param list the items
     * @param length the max items length
     */
    public ListWheelAdapter(ArrayList<SubjectObj> list, int length) {
        this.list = list;
        this.length = length;
    }

    /**
     * Constructor
     * @param list the items
     */
    public ListWheelAdapter(ArrayList<SubjectObj> list) {
        // Length is left at 0 here, not DEFAULT_LENGTH.
        this.list = list;
    }

    public String getItem(int index) {
        // Out-of-range indexes return null instead of throwing, since the wheel may ask for slots
        // past either end.
        if (index >= 0 && index < list.size()) {
            return list.get(index).getName();
        }
        return null;
    }

    public int getItemsCount() {
        return list.size();
    }

    public int getMaximumLength() {
        return length;
    }
}
