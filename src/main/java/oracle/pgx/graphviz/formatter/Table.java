package oracle.pgx.graphviz.formatter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Pages over a JDBC result set: the header is read at once, rows only as they are iterated, and
 * the result set is closed when its last row has been read.
 */
public class Table {
  private final ResultSet resultSet;
  private final List<String> header = new ArrayList<>();

  /**
   * A null result set, of a statement without rows, gives a table without columns.
   */
  public Table(ResultSet resultSet) throws SQLException {
    this.resultSet = resultSet;
    if (resultSet == null) {
      return;
    }
    ResultSetMetaData metaData = resultSet.getMetaData();
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      header.add(metaData.getColumnLabel(i));
    }
  }

  public List<String> getHeader() {
    return header;
  }

  /**
   * Each iterator continues from the current row of the result set.
   */
  public Iterable<List<Object>> getRows() {
    return () -> new Iterator<>() {
      private Boolean hasNext;

      @Override
      public boolean hasNext() {
        try {
          if (hasNext == null) {
            hasNext = !resultSet.isClosed() && resultSet.next();
            if (!hasNext) {
              resultSet.close();
            }
          }
          return hasNext;
        } catch (SQLException e) {
          throw new IllegalStateException("Failed to read the next row", e);
        }
      }

      @Override
      public List<Object> next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        hasNext = null;
        List<Object> row = new ArrayList<>();
        try {
          for (int i = 1; i <= header.size(); i++) {
            row.add(resultSet.getObject(i));
          }
        } catch (SQLException e) {
          throw new IllegalStateException("Failed to read the row", e);
        }
        return row;
      }
    };
  }

  public int getRow() throws SQLException {
    return resultSet.getRow();
  }

  public void closeResultSet() throws TableException {
    try {
      if (resultSet != null) {
        resultSet.close();
      }
    } catch (SQLException e) {
      throw new TableException("Failed to close the result set", e);
    }
  }

  public boolean isResultSetClosed() throws SQLException {
    return resultSet == null || resultSet.isClosed();
  }
}
