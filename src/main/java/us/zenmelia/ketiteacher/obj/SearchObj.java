/*
 * Serializable pair of SubjectObj lists, province and grade. Both use the same element type, and
 * each is null until set.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchObj implements Serializable {
    private ArrayList<SubjectObj> province;
    private ArrayList<SubjectObj> grade;

    public ArrayList<SubjectObj> getProvince() {
        return province;
    }

    public void setProvince(ArrayList<SubjectObj> province) {
        this.province = province;
    }

    public ArrayList<SubjectObj> getGrade() {
        return grade;
    }

    public void setGrade(ArrayList<SubjectObj> grade) {
        this.grade = grade;
    }
}
