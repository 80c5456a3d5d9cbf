// Stands in for jsqlite's (SQLite Java wrapper) jsqlite.Function (not served): an SQL function that
// Database.create_function registers; function() is called for each row with the arguments as text.
package jsqlite;

public interface Function {
    void function(FunctionContext fc, String[] args);

    void step(FunctionContext fc, String[] args);

    void last_step(FunctionContext fc);
}
