/*
 * Serializable id, name and code of one area; Area and CityList extend it and share these fields.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

/**
 * Holds a district or county.
 */
public class AreaList implements Serializable {
    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
