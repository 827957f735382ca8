package oracle.pgx.graphviz.library;

import java.sql.SQLException;
import java.util.Map;

import oracle.datastudio.graphviz.gvt.GvtFormatter;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.SchemaQualifiedName;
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
   * The graph is the given one, else the one the query names; when there is none, the enhancement
   * adds no properties.
   */
  public Enhancer createEnhancer(String query, String schema, String graphName, Map<String, Object> properties)
      throws PgqlException, SQLException {
    GraphQuery graphQuery = QueryEnhancerUtils.parseQuery(query, schema, graphName);
    SchemaQualifiedName graph = graphQuery.getGraphName();
    GraphInformation information =
        graph == null ? null : driver.getGraph(graph.getSchemaName(), graph.getName(), properties);
    return new Enhancer(graphQuery, information);
  }
}
