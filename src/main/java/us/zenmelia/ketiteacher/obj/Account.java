/*
 * Serializable holder for an account: a total kept as a string and four lists of Come records,
 * read and written through plain getters and setters. Nothing here computes the sum from the
 * lists, and each list stays null until it is set or filled in.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 账户类
 */
public class Account implements Serializable{
    /**
     * 合计
     */
    private String sum;
    /**
     * 支出
     */
    private ArrayList<Come> cash;
    /**
     * 收入
     */
    private ArrayList<Come> income;
    /**
     * 冻结资金
     */
    private ArrayList<Come> outcome;
    /**
     * 充值金额
     */
    private ArrayList<Come> recharge;

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public ArrayList<Come> getCash() {
        return cash;
    }

    public void setCash(ArrayList<Come> cash) {
        this.cash = cash;
    }

    public ArrayList<Come> getIncome() {
        return income;
    }

    public void setIncome(ArrayList<Come> income) {
        this.income = income;
    }

    public ArrayList<Come> getOutcome() {
        return outcome;
    }

    public void setOutcome(ArrayList<Come> outcome) {
        this.outcome = outcome;
    }

    public ArrayList<Come> getRecharge() {
        return recharge;
    }

    public void setRecharge(ArrayList<Come> recharge) {
        this.recharge = recharge;
    }
}
