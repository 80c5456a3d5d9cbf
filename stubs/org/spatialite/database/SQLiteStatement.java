// Stands in for android-spatialite's org.spatialite.database.SQLiteStatement (not served): a compiled
// statement on the sqlite-jdbc connection of SQLiteDatabase. Bindings stay until clearBindings.
package org.spatialite.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs one prepared sqlite-jdbc statement and rethrows each SQLException as whatever
 * SQLiteDatabase.error returns; unlike android-spatialite's SQLiteStatement, this stub offers no
 * close, simpleQueryForLong or simpleQueryForString.
 */
public class SQLiteStatement {

    private final SQLiteDatabase database;
    private final PreparedStatement statement;

    SQLiteStatement(SQLiteDatabase database, String sql) {
        this.database = database;
        this.statement = database.prepare(sql);
    }

    public void bindLong(int index, long value) {
        try {
            statement.setLong(index, value);
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    public void bindDouble(int index, double value) {
        try {
            statement.setDouble(index, value);
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    /**
     * A null value is refused; bindNull binds NULL.
     */
    public void bindString(int index, String value) {
        if (value == null)
            throw new IllegalArgumentException("the bind value at index " + index + " is null");
        try {
            statement.setString(index, value);
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    public void bindBlob(int index, byte[] value) {
        if (value == null)
            throw new IllegalArgumentException("the bind value at index " + index + " is null");
        try {
            statement.setBytes(index, value);
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    public void bindNull(int index) {
        try {
            statement.setNull(index, java.sql.Types.NULL);
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    public void clearBindings() {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    public void execute() {
        try {
            statement.execute();
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    /**
     * Returns the id of the inserted row, or -1 when no row was inserted.
     */
    public long executeInsert() {
        try {
            return statement.executeUpdate() > 0 ? database.lastInsertRowId() : -1;
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int executeUpdateDelete() {
        try {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }
}
