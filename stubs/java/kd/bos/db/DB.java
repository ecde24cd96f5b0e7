// Stand-in for the ERP platform's raw SQL access: not the platform itself.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Raw SQL on one in-memory H2 database, whatever the route. On first use it holds the table
 * t_meta_entityinfo(fmainentityid, fnumber, ftablename) with one row per entity of the schema
 * files: fmainentityid and fnumber are the entity key, ftablename its table name. Other tables
 * are the host's to create with execute(...). Raw SQL is not part of TX transactions.
 */
public final class DB {

    private static final String URL = "jdbc:h2:mem:kd_standin;DB_CLOSE_DELAY=-1";

    private static Connection connection;

    private DB() {
    }

    /** Runs one statement with positional parameters; returns the update count. */
    public static synchronized int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** Runs a query with positional parameters; the DataSet's columns are the result's column labels. */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params);
             ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i));
            }
            List<Object[]> rows = new ArrayList<>();
            while (result.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = result.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(columns, rows);
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
        }
        return statement;
    }

    private static Connection connection() throws SQLException {
        if (connection == null) {
            Connection opened = DriverManager.getConnection(URL);
            try (Statement statement = opened.createStatement()) {
                statement.execute("CREATE TABLE t_meta_entityinfo ("
                        + "fmainentityid VARCHAR(100), fnumber VARCHAR(100), ftablename VARCHAR(100))");
            }
            try (PreparedStatement insert = opened.prepareStatement(
                    "INSERT INTO t_meta_entityinfo (fmainentityid, fnumber, ftablename) VALUES (?, ?, ?)")) {
                for (String entity : EntityMetadataCache.getEntityNumbers()) {
                    insert.setString(1, entity);
                    insert.setString(2, entity);
                    insert.setString(3, EntityMetadataCache.getDataEntityType(entity).getTableName());
                    insert.executeUpdate();
                }
            }
            connection = opened;
        }
        return connection;
    }

    private static KDException failure(String sql, SQLException e) {
        return new KDException(e, new ErrorCode("db_error", "SQL failed: " + sql + ": " + e.getMessage()));
    }
}
