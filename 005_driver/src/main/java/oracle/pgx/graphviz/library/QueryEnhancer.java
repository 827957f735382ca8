package oracle.pgx.graphviz.library;

import java.sql.SQLException;
import java.util.Map;

import oracle.datastudio.graphviz.gvt.GvtFormatter;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.Driver;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.library.enhancer.Enhancer;

/**
 * Makes an Enhancer for each query, with the labels and properties the driver knows of its graph.
 */
public class QueryEnhancer {
  private final Driver driver;
  private final GvtFormatter gvtFormatter;

  public QueryEnhancer(Driver driver, GvtFormatter gvtFormatter) {
    this.driver = driver;
    this.gvtFormatter = gvtFormatter;
  }

  public GvtFormatter getGvtFormatter() {
    return gvtFormatter;
  }

  /**
   * Without a graph name no graph is described, so the enhancement adds no properties.
   */
  public Enhancer createEnhancer(String query, String schema, String graphName, Map<String, Object> properties)
      throws PgqlException, SQLException {
    GraphInformation information =
        graphName == null ? null : driver.getGraph(schema, graphName, properties);
    return new Enhancer(QueryEnhancerUtils.parseQuery(query, schema, graphName), information);
  }
}
