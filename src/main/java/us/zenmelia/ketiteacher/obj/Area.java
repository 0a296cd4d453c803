package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a province and its cities.
 */
public class Area implements Serializable {
    private String id;
    private String name;
    private String code;
    private ArrayList<CityList> city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<CityList> getCity() {
        return city;
    }
}
