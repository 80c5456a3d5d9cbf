// Stands in for jsqlite's (SQLite Java wrapper) jsqlite.Exception (not served): the checked error of
// every database call.
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
