package us.zenmelia.ketiteacher.obj;

/**
 * Holds the response envelope: status, message and the typed data.
 */
public class BaseModel<T> {
    /**
     * status is text, not a number or boolean; data stays null when never filled.
     */
    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
