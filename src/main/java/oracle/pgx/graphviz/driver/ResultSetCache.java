/*
 * Copies every row of a PGQL result set into memory in the constructor, closing the source as it
 * goes, so the rows can be read after the connection is gone. next, getObject and getString then
 * walk the copy with an index.
 */
package oracle.pgx.graphviz.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;

/**
 * Reads every row of a result set while its connection is open, then serves them from memory.
 */
public class ResultSetCache implements ResultSet {
  private final List<String> columnNames;
  private final List<Object[]> rows = new ArrayList<>();
  /**
   * -1 before the first row; next moves it up to rows.size() past the last row and never further.
   */
  private int position = -1;

  public ResultSetCache(ResultSet resultSet, Connection connection) throws PgqlException, SQLException {
    if (connection.isClosed()) {
      throw new SQLException("The connection of the result set is closed");
    }
    // try-with-resources closes the source result set even when reading a row throws.
    try (resultSet) {
      columnNames = new ArrayList<>(resultSet.getColumnNames());
      while (resultSet.next()) {
        Object[] row = new Object[columnNames.size()];
        for (int i = 0; i < row.length; i++) {
          // Columns count from 1 on both result sets, while the row array counts from 0.
          row[i] = resultSet.getObject(i + 1);
        }
        rows.add(row);
      }
    }
  }

  @Override
  public boolean next() {
    // The cap stops position at rows.size(), so repeated calls stay false and never overflow; with
    // two rows, calls return true, true, false, false with position 0, 1, 2, 2.
    if (position < rows.size()) {
      position++;
    }
    return position < rows.size();
  }

  @Override
  public Object getObject(int column) throws PgqlException {
    if (position < 0 || position >= rows.size()) {
      throw new PgqlException("No current row");
    }
    if (column < 1 || column > columnNames.size()) {
      throw new PgqlException("No column " + column);
    }
    return rows.get(position)[column - 1];
  }

  @Override
  public String getString(int column) throws PgqlException {
    Object value = getObject(column);
    return value == null ? null : String.valueOf(value);
  }

  @Override
  public List<String> getColumnNames() {
    return columnNames;
  }

  @Override
  public void close() {
    // After close no row is current, so getObject throws "No current row" and next returns false;
    // the column names remain.
    rows.clear();
  }
}
