package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a province and its cities.
 */
public class Area extends AreaList {
    /**
     * Adds the city level to the id, name and code inherited from AreaList.
     */
    private ArrayList<CityList> city;

    public ArrayList<CityList> getCity() {
        return city;
    }
}
