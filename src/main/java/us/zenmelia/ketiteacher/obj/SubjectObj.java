package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

/**
 * Holds an id, a name and a code for the wheels.
 */
public class SubjectObj implements Serializable {
    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * code can be set but has no getter here, so it cannot be read back through this class.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
