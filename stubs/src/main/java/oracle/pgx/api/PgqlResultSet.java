// Stand-in for the in-memory graph engine: the rows of a query, as a cursor and as an Iterable.
package oracle.pgx.api;

import java.util.Iterator;
import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;

public class PgqlResultSet implements ResultSet, Iterable<PgxResult> {

  private final QueryRows rows;
  private int position = -1;

  protected PgqlResultSet(QueryRows rows) {
    this.rows = rows;
  }

  @Override
  public boolean next() {
    position = Math.min(position + 1, rows.getRows().size());
    return position < rows.getRows().size();
  }

  private PgxResult current() throws PgqlException {
    if (position < 0 || position >= rows.getRows().size()) {
      throw new PgqlException("no current row");
    }
    return new PgxResult(rows.getRows().get(position));
  }

  @Override
  public Object getObject(int col) throws PgqlException {
    return current().getObject(col);
  }

  @Override
  public String getString(int col) throws PgqlException {
    return current().getString(col);
  }

  @Override
  public List<String> getColumnNames() {
    return rows.getColumnNames();
  }

  /**
   * Does nothing in this stub, while the engine's result set frees the resources it holds when
   * closed.
   */
  @Override
  public void close() {
  }

  @Override
  public Iterator<PgxResult> iterator() {
    return rows.getRows().stream().map(PgxResult::new).iterator();
  }
}
