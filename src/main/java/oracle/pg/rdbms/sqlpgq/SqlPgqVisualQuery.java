/*
 * Supplies a SQL/PGQ driver to the VisualQuery base by overriding its createDriver factory method,
 * passing the given driver properties to SqlPgqDriver.
 */
package oracle.pg.rdbms.sqlpgq;

import java.util.Map;

import oracle.pgx.graphviz.driver.Driver;
import oracle.pgx.graphviz.driver.VisualQuery;
import oracle.pgx.graphviz.driver.exception.VisualQueryException;

public class SqlPgqVisualQuery extends VisualQuery {

  public SqlPgqVisualQuery() throws VisualQueryException {}

  public SqlPgqVisualQuery(Map<String, Object> properties) throws VisualQueryException {
    super(properties);
  }

  @Override
  protected Driver createDriver(Map<String, Object> driverProperties) {
    // The override declares no checked exceptions, so any constructor failure is rethrown
    // unchecked, keeping the original cause.
    try {
      return new SqlPgqDriver(driverProperties);
    } catch (Exception e) {
      throw new RuntimeException("Failed to instantiate SQLPGQ driver: " + e.getMessage(), e);
    }
  }

}
