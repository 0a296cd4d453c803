package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds the teacher's own profile and the lookup lists for editing it.
 */
public class PersonalCenterObj {
    private UserInfo userinfo;
    private ArrayList<Dist> dist;
    private ArrayList<Bank> bank;
    /**
     * Grade is not Serializable, unlike GradeList, so these grades cannot be put in an Intent as
     * Serializable.
     */
    private ArrayList<Grade> grade;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public ArrayList<Dist> getDist() {
        return dist;
    }

    public ArrayList<Bank> getBank() {
        return bank;
    }

    public ArrayList<Grade> getGrade() {
        return grade;
    }
}
