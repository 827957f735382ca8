// Stand-in for the in-memory graph engine: one row of a query result.
package oracle.pgx.api;

import java.util.List;

import oracle.pgql.lang.PgqlException;

public class PgxResult {

  private final List<Object> row;

  PgxResult(List<Object> row) {
    this.row = row;
  }

  /**
   * Value of column col, counted from 1.
   */
  public Object getObject(int col) throws PgqlException {
    if (col < 1 || col > row.size()) {
      throw new PgqlException("no column " + col);
    }
    return row.get(col - 1);
  }

  public String getString(int col) throws PgqlException {
    Object value = getObject(col);
    return value == null ? null : String.valueOf(value);
  }
}
