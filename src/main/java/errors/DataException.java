package errors;

/**
 * A stored item could not be read or written as asked.
 */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
