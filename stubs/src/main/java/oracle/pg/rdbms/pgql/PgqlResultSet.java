// Stand-in for the result set of the database's query-language library: the rows a SELECT gave,
// read forward one at a time, as the engine stand-in's result set reads them.
package oracle.pg.rdbms.pgql;

import oracle.pgx.api.QueryRows;

public class PgqlResultSet extends oracle.pgx.api.PgqlResultSet {

  private final int maxResults;
  private int read;

  /**
   * A negative maxResults keeps every row.
   */
  PgqlResultSet(QueryRows rows, int maxResults) {
    super(rows);
    this.maxResults = maxResults;
  }

  @Override
  public boolean next() {
    return (maxResults < 0 || read++ < maxResults) && super.next();
  }
}
