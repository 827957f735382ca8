package oracle.pgx.graphviz.driver;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.pgx.graphviz.formatter.Table;

/**
 * A database cursor kept open between requests, with the table of its result set.
 */
public interface CursorWrapper extends AutoCloseable {
  String getConnectionId();

  Integer getCursorId();

  void setCursorId(Integer cursorId);

  Table getResultTable();

  void setResultTable(Table table);

  Connection getConnection();

  boolean isOneRowPerStep();

  String getSchema() throws SQLException;

  boolean isConnectionClosed() throws SQLException;

  boolean isResultSetClosed() throws SQLException;

  int getResultSetRow() throws SQLException;

  @Override
  void close() throws SQLException;
}
