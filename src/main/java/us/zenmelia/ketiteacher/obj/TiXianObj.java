package us.zenmelia.ketiteacher.obj;

/**
 * Holds the withdrawable sum and the bank account.
 */
public class TiXianObj {
    /**
     * sum is text; parse it before any arithmetic.
     */
    private String sum;
    private String bank;
    private String account;

    public String getSum() {
        return sum;
    }

    public String getBank() {
        return bank;
    }

    public String getAccount() {
        return account;
    }
}
