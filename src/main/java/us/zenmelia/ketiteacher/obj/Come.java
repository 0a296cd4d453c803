/*
 * Serializable transaction row holding title, time and amount as strings, so amount must be parsed
 * before any arithmetic.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

/**
 * Holds one account transaction.
 */
public class Come implements Serializable {
    private String title;
    private String create_at;
    private String amount;

    public String getTitle() {
        return title;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getAmount() {
        return amount;
    }
}
