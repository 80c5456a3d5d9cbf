// Stands in for jsqlite's (SQLite Java wrapper) jsqlite.Stmt (not served): a prepared statement on a
// Database, stepped row by row over a sqlite-jdbc PreparedStatement. Bind indexes start at 1, column
// indexes at 0.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {

    private final PreparedStatement statement;
    private ResultSet rows;
    private boolean started;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int pos, int value) throws Exception {
        try {
            statement.setInt(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void bind(int pos, long value) throws Exception {
        try {
            statement.setLong(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void bind(int pos, double value) throws Exception {
        try {
            statement.setDouble(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void bind(int pos, String value) throws Exception {
        try {
            statement.setString(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void bind(int pos, byte[] value) throws Exception {
        try {
            statement.setBytes(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Binds NULL.
     */
    public void bind(int pos) throws Exception {
        try {
            statement.setNull(pos, java.sql.Types.NULL);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * The first step runs the statement; each step returns true while a result row is available.
     */
    public boolean step() throws Exception {
        try {
            if (!started) {
                started = true;
                if (statement.execute())
                    rows = statement.getResultSet();
            }
            return rows != null && rows.next();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Makes the statement ready to run again; the bindings stay.
     */
    public void reset() throws Exception {
        try {
            if (rows != null) rows.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
        rows = null;
        started = false;
    }

    public void clear_bindings() throws Exception {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public int column_type(int col) throws Exception {
        Object value = column(col);
        if (value == null) return Constants.SQLITE_NULL;
        if (value instanceof Long) return Constants.SQLITE_INTEGER;
        if (value instanceof Double) return Constants.SQLITE_FLOAT;
        if (value instanceof byte[]) return Constants.SQLITE_BLOB;
        return Constants.SQLITE3_TEXT;
    }

    /**
     * The value in its SQLite storage class: Long, Double, String, byte[] or null.
     */
    public Object column(int col) throws Exception {
        try {
            Object value = rows.getObject(col + 1);
            return value instanceof Integer ? Long.valueOf((Integer) value) : value;
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public int column_int(int col) throws Exception {
        try {
            return rows.getInt(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public long column_long(int col) throws Exception {
        try {
            return rows.getLong(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public double column_double(int col) throws Exception {
        try {
            return rows.getDouble(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public String column_string(int col) throws Exception {
        try {
            return rows.getString(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public byte[] column_bytes(int col) throws Exception {
        try {
            return rows.getBytes(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
