/*
 * Base for visual queries: construction stores the driver properties, creates a formatter and asks
 * the subclass for a driver. visualizeQuery lays per-query properties over the driver properties
 * and passes the merged map to the driver's execute, turning an empty result or any failure into
 * VisualQueryException.
 */
package oracle.pgx.graphviz.driver;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.datastudio.graphviz.gvt.GvtFormatter;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.exception.VisualQueryException;
import oracle.pgx.graphviz.formatter.Result;

/**
 * Runs queries through the driver that a subclass creates and returns their visualization.
 */
public abstract class VisualQuery {
  protected Driver driver;
  protected GvtFormatter gvtFormatter;
  protected Map<String, Object> driverProperties;

  public VisualQuery() throws VisualQueryException {
    // createDriver runs inside this base constructor, before a subclass's own field initializers
    // have run.
    this(new HashMap<>());
  }

  public VisualQuery(Map<String, Object> properties) throws VisualQueryException {
    try {
      initDriver(properties);
    } catch (SQLException | PgqlException e) {
      throw new VisualQueryException("Failed to initialize the driver", e);
    }
  }

  protected abstract Driver createDriver(Map<String, Object> driverProperties) throws SQLException, PgqlException;

  /**
   * Properties and formatter are set before createDriver, so an override can already read them.
   */
  public void initDriver(Map<String, Object> driverProperties) throws SQLException, PgqlException {
    this.driverProperties = driverProperties;
    this.gvtFormatter = new GvtFormatter();
    this.driver = createDriver(driverProperties);
  }

  public Result visualizeQuery(String query) throws VisualQueryException {
    return visualizeQuery(query, new HashMap<>());
  }

  /**
   * Query properties override driver properties with the same key.
   */
  public Result visualizeQuery(String query, Map<String, Object> queryProperties) throws VisualQueryException {
    // The merge works on a copy, so neither the driver properties nor the caller's map gains
    // entries; e.g. driver schema "A" and query schema "B" give "B" here.
    Map<String, Object> properties = new HashMap<>(driverProperties);
    properties.putAll(queryProperties);
    return executeAndVisualizeQuery(query, properties);
  }

  /**
   * The entries "schema" and "graphName" name the graph for queries that name none.
   */
  protected Result executeAndVisualizeQuery(String query, Map<String, Object> properties)
      throws VisualQueryException {
    try {
      return driver.execute(query, (String) properties.get("schema"), (String) properties.get("graphName"), properties)
          .orElseThrow(() -> new VisualQueryException("Result from query execution was empty."));
    } catch (VisualQueryException e) {
      // Passed on as is, so the empty-result exception is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      // Any other exception, checked or runtime, becomes a VisualQueryException carrying its
      // message and cause.
      throw new VisualQueryException(String.format("Error occurs while visualizing the query: %s", e.getMessage()), e);
    }
  }
}
