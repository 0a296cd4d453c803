package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a city and its districts.
 */
public class CityList extends AreaList {
    /**
     * Districts are plain AreaList entries, the lowest level with no further list.
     */
    private ArrayList<AreaList> district;

    public ArrayList<AreaList> getDistrict() {
        return district;
    }
}
