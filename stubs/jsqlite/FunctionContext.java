// Stands in for jsqlite's (SQLite Java wrapper) jsqlite.FunctionContext (not served): the result of one
// call of a registered Function. Runs the Function as an org.sqlite.Function of sqlite-jdbc.
package jsqlite;

import java.sql.SQLException;

public class FunctionContext extends org.sqlite.Function {

    private final Function function;

    FunctionContext(Function function) {
        this.function = function;
    }

    @Override
    protected void xFunc() throws SQLException {
        String[] args = new String[args()];
        for (int i = 0; i < args.length; i++)
            args[i] = value_text(i);
        function.function(this, args);
    }

    public void set_result(int r) {
        try {
            result(r);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set_error(String error) {
        try {
            error(error);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
