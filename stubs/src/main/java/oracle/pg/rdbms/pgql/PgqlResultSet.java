// Stands in for the result set of the database's query-language library: the rows a SELECT gave,
// read forward one at a time.
package oracle.pg.rdbms.pgql;

import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgx.api.QueryRows;

public class PgqlResultSet implements ResultSet {

  private final QueryRows rows;
  private final int size;
  private int row = -1;

  /**
   * A negative maxResults keeps every row.
   */
  PgqlResultSet(QueryRows rows, int maxResults) {
    this.rows = rows;
    this.size = maxResults < 0 ? rows.getRows().size() : Math.min(maxResults, rows.getRows().size());
  }

  @Override
  public boolean next() {
    if (row + 1 < size) {
      row++;
      return true;
    }
    return false;
  }

  @Override
  public Object getObject(int column) throws PgqlException {
    if (row < 0 || row >= size || column < 1 || column > rows.getColumnNames().size()) {
      throw new PgqlException("No value at row " + (row + 1) + ", column " + column);
    }
    return rows.getRows().get(row).get(column - 1);
  }

  @Override
  public Object getObject(String columnName) throws PgqlException {
    int index = rows.getColumnNames().indexOf(columnName);
    if (index < 0) {
      throw new PgqlException("No column named " + columnName);
    }
    return getObject(index + 1);
  }

  @Override
  public String getString(int column) throws PgqlException {
    Object value = getObject(column);
    return value == null ? null : String.valueOf(value);
  }

  @Override
  public String getString(String columnName) throws PgqlException {
    Object value = getObject(columnName);
    return value == null ? null : String.valueOf(value);
  }

  @Override
  public List<String> getColumnNames() {
    return rows.getColumnNames();
  }

  @Override
  public void close() {
  }
}
