package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a city and its districts.
 */
public class CityList implements Serializable {
    private String id;
    private String name;
    private String code;
    private ArrayList<AreaList> district;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<AreaList> getDistrict() {
        return district;
    }
}
