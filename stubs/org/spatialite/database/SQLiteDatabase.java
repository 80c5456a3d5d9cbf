// Stands in for android-spatialite's org.spatialite.database.SQLiteDatabase (not served): hands every
// statement to org.xerial:sqlite-jdbc with the SpatiaLite extension (mod_spatialite) loaded, and returns
// query results as android.database.Cursor.
package org.spatialite.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.sqlite.Function;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = 0x00000000;
    public static final int CREATE_IF_NECESSARY = 0x10000000;

    public interface CursorFactory {
    }

    public interface CustomFunction {
        String callback(String[] args);
    }

    private final Connection connection;
    private int transactionDepth;
    private boolean transactionSuccessful, transactionFailed;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        if ((flags & CREATE_IF_NECESSARY) == 0)
            config.resetOpenMode(SQLiteOpenMode.CREATE);
        try {
            Connection connection = config.createConnection("jdbc:sqlite:" + path);
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT load_extension('mod_spatialite')");
            }
            return new SQLiteDatabase(connection);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    static SQLiteException error(SQLException e) {
        return new SQLiteException(e.getMessage(), e);
    }

    PreparedStatement prepare(String sql) {
        try {
            return connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] bindArgs) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        if (bindArgs != null) {
            for (int i = 0; i < bindArgs.length; i++)
                statement.setObject(i + 1, bindArgs[i]);
        }
        return statement;
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        try (PreparedStatement statement = prepare(sql, selectionArgs);
             ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            String[] columns = new String[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = md.getColumnName(i + 1);

            MatrixCursor cursor = new MatrixCursor(columns);
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // SQLite's storage classes: INTEGER as Long, REAL as Double, TEXT, BLOB as byte[], NULL
                    Object value = rs.getObject(i + 1);
                    row[i] = value instanceof Integer ? Long.valueOf((Integer) value) : value;
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try (PreparedStatement statement = prepare(sql, bindArgs)) {
            statement.execute();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    long lastInsertRowId() throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Returns the new row's id, or -1 on an error.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[values.size()];
        int i = 0;
        for (String key : values.keySet()) {
            if (i > 0) {
                columns.append(',');
                marks.append(',');
            }
            columns.append('`').append(key).append('`');
            marks.append('?');
            args[i++] = values.get(key);
        }
        // nullColumnHack is ignored here, unlike Android's SQLiteDatabase, which names that column
        // with a NULL value when values is empty; here empty values build INSERT INTO `t` ()
        // VALUES (), which SQLite rejects, so the call logs and returns -1.
        String sql = "INSERT INTO `" + table + "` (" + columns + ") VALUES (" + marks + ")";
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate() > 0 ? lastInsertRowId() : -1;
        } catch (SQLException e) {
            Log.e("SQLiteDatabase", "Error inserting " + values, e);
            return -1;
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Empty values build UPDATE `t` SET with no columns, which fails as an SQLiteException
        // from executeUpdateDelete, whereas Android's class throws IllegalArgumentException before
        // building any SQL.
        StringBuilder sql = new StringBuilder("UPDATE `").append(table).append("` SET ");
        int count = values.size() + (whereArgs == null ? 0 : whereArgs.length);
        Object[] args = new Object[count];
        int i = 0;
        for (String key : values.keySet()) {
            if (i > 0) sql.append(',');
            sql.append('`').append(key).append("`=?");
            args[i++] = values.get(key);
        }
        if (whereClause != null && !whereClause.isEmpty())
            sql.append(" WHERE ").append(whereClause);
        if (whereArgs != null)
            System.arraycopy(whereArgs, 0, args, i, whereArgs.length);
        return executeUpdateDelete(sql.toString(), args);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        String sql = "DELETE FROM `" + table + "`";
        if (whereClause != null && !whereClause.isEmpty())
            sql += " WHERE " + whereClause;
        return executeUpdateDelete(sql, whereArgs);
    }

    private int executeUpdateDelete(String sql, Object[] args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(this, sql);
    }

    /**
     * Transactions nest: the outermost endTransaction commits when every level was marked
     * successful, and rolls back otherwise.
     */
    public void beginTransaction() {
        if (transactionDepth == 0) {
            execSQL("BEGIN EXCLUSIVE");
            transactionFailed = false;
        }
        transactionDepth++;
        transactionSuccessful = false;
    }

    /**
     * Sets the flag without any check, unlike Android's class, which throws IllegalStateException
     * when no transaction is open or the flag was already set for the current level.
     */
    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    /**
     * With no open transaction the depth drops below zero here and no SQL runs, while Android's
     * class throws IllegalStateException; a later beginTransaction then starts from -1, so it runs
     * no BEGIN.
     */
    public void endTransaction() {
        if (!transactionSuccessful) transactionFailed = true;
        transactionSuccessful = false;
        if (--transactionDepth == 0)
            execSQL(transactionFailed ? "ROLLBACK" : "COMMIT");
    }

    public boolean inTransaction() {
        return transactionDepth > 0;
    }

    /**
     * The version is SQLite's PRAGMA user_version.
     */
    public int getVersion() {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("PRAGMA user_version")) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    /**
     * Registers a scalar SQL function on this connection. Arguments reach the callback as text
     * (null for NULL); a null result is SQL NULL.
     */
    public void addCustomFunction(String name, int numArgs, final CustomFunction function) {
        try {
            Function.create(connection, name, new Function() {
                @Override
                protected void xFunc() throws SQLException {
                    String[] args = new String[args()];
                    for (int i = 0; i < args.length; i++)
                        args[i] = value_text(i);
                    String res = function.callback(args);
                    if (res == null) result();
                    else result(res);
                }
            }, numArgs);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw error(e);
        }
    }
}
