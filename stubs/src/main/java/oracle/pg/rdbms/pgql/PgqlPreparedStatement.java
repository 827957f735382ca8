// Stand-in for the database's prepared query-language statement: a SELECT with ? values bound
// before it runs.
package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.pgql.lang.PgqlException;

public class PgqlPreparedStatement implements AutoCloseable {

  private final Connection connection;
  private final String query;
  private final Map<Integer, Object> values = new HashMap<>();

  PgqlPreparedStatement(Connection connection, String query) {
    this.connection = connection;
    this.query = query;
  }

  public void setString(int index, String value) {
    values.put(index, value);
  }

  public PgqlResultSet executeQuery() throws PgqlException {
    return PgqlStatement.query(connection, query, values, -1);
  }

  /**
   * Closing does nothing here, whereas the library's statement releases its resources.
   */
  @Override
  public void close() {
  }
}
