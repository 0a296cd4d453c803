/*
 * Serializable holder for two lists, areas under dist and grades under grade, with plain
 * accessors. The grade field is declared after its getter and setter.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地址类
 */
public class Address implements Serializable {
    /**
     * 地区
     */
    private ArrayList<Area> dist;

    public ArrayList<Area> getDist() {
        return dist;
    }

    public void setDist(ArrayList<Area> dist) {
        this.dist = dist;
    }

    public ArrayList<GradeList> getGrade() {
        return grade;
    }

    public void setGrade(ArrayList<GradeList> grade) {
        this.grade = grade;
    }

    /**
     * 年级
     */
    private ArrayList<GradeList> grade;


}
