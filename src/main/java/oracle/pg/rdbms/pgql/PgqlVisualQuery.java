/*
 * Visual query front end for PGQL. It creates a PgqlDriver for the inherited VisualQuery machinery
 * and keeps a QueryEnhancer tied to the current driver and formatter. That enhancer is handed to
 * each visualization request.
 */
package oracle.pg.rdbms.pgql;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.Driver;
import oracle.pgx.graphviz.driver.VisualQuery;
import oracle.pgx.graphviz.driver.exception.VisualQueryException;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.library.QueryEnhancer;

/**
 * configure how queries are determined to be visualizable with the property "enhancer" -> oracle.pgx.graphviz.library.enhancer.Enhancer
 */
public class PgqlVisualQuery extends VisualQuery {

  /**
   * Field initializers run after the superclass constructor, so this initializer sees whatever
   * driver and formatter that constructor left.
   */
  private QueryEnhancer queryEnhancer = new QueryEnhancer(driver, gvtFormatter);

  public PgqlVisualQuery() throws PgqlException, VisualQueryException {
  }

  public PgqlVisualQuery(Map<String, Object> properties) throws PgqlException, VisualQueryException {
    super(properties);
  }

  @Override
  protected Driver createDriver(Map<String, Object> driverProperties)
    throws SQLException, PgqlException
  {
    return this.driver = new PgqlDriver(driverProperties);
  }

  @Override
  public void initDriver(Map<String, Object> driverProperties) throws SQLException, PgqlException {
    // Rebuilt after the driver is replaced, so the enhancer uses the new driver.
    super.initDriver(driverProperties);
    this.queryEnhancer = new QueryEnhancer(driver, gvtFormatter);
  }


  @Override
  public Result visualizeQuery(String query, Map<String, Object> queryProperties)
    throws VisualQueryException
  {
    // Query properties override driver properties that share a key, and query_enhancer is set last
    // so a caller cannot replace it.
    Map<String, Object> combinedProperties = new HashMap<>(this.driverProperties);
    combinedProperties.putAll(queryProperties);
    combinedProperties.put("query_enhancer", this.queryEnhancer);

    return executeAndVisualizeQuery(query, combinedProperties);
  }
}
