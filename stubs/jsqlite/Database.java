// Stands in for jsqlite's (SQLite Java wrapper) jsqlite.Database (not served): one SQLite connection,
// handed on to org.xerial:sqlite-jdbc with the SpatiaLite extension (mod_spatialite) loaded.
package jsqlite;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    private Connection connection;
    private String filename;

    /**
     * mode is a combination of Constants.SQLITE_OPEN_*; without SQLITE_OPEN_CREATE a missing file
     * fails to open.
     */
    public void open(String filename, int mode) throws Exception {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        if ((mode & Constants.SQLITE_OPEN_READWRITE) == 0)
            config.setReadOnly(true);
        if ((mode & Constants.SQLITE_OPEN_CREATE) == 0)
            config.resetOpenMode(SQLiteOpenMode.CREATE);
        try {
            connection = config.createConnection("jdbc:sqlite:" + filename);
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT load_extension('mod_spatialite')");
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
        this.filename = filename;
    }

    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Registers a scalar SQL function; its arguments reach the Function as text.
     */
    public void create_function(String name, int nargs, Function f) throws Exception {
        try {
            org.sqlite.Function.create(connection, name, new FunctionContext(f), nargs);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public long last_insert_rowid() {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            return 0;
        }
    }

    public String getFilename() {
        return filename;
    }

    public void close() throws Exception {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
