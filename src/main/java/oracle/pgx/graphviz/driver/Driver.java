/*
 * Defines what a visualization backend offers: running PGQL statements, listing and describing
 * graphs, opening cursors kept across requests, and expanding, counting or listing graph parts for
 * display. Every method takes a properties map of per-request settings; in the PGX driver, query
 * reads the "enhancer" entry from it and writes entries back into it.
 */
package oracle.pgx.graphviz.driver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;

import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.gvt.models.GraphCount;
import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.Graphs;
import oracle.gvt.models.ResultNetwork;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.exception.CursorException;
import oracle.pgx.graphviz.driver.exception.GetGraphCountException;
import oracle.pgx.graphviz.driver.exception.GetGraphInformationException;
import oracle.pgx.graphviz.driver.exception.GetGraphListException;
import oracle.pgx.graphviz.driver.exception.GetGraphSchemaException;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Result;

/**
 * A backend that runs queries for the visualization and describes its graphs.
 */
public interface Driver {

  /**
   * Runs any statement and formats its outcome.
   */
  Optional<Result> execute(String query, String schema, String graphName, Map<String, Object> properties)
      throws PgqlException, SQLException, IOException;

  /**
   * The order is graphName, then schema, which is the reverse of execute's schema, graphName; keep
   * it in mind when passing positional strings.
   */
  EnhancedResultSet query(String query, String graphName, String schema, Map<String, Object> properties)
      throws PgqlException, SQLException;

  String modify(String query, String graphName, Map<String, Object> properties) throws PgqlException, SQLException;

  String create(String query, Map<String, Object> properties) throws PgqlException, SQLException;

  String drop(String query, Map<String, Object> properties) throws PgqlException, SQLException;

  /**
   * Each entry pairs a schema with a graph name; GraphName equality uses both, so a collection
   * with set semantics holds each pair once.
   */
  Collection<GraphName> getGraphs(Map<String, Object> properties) throws SQLException, PgqlException;

  GraphInformation getGraph(String schemaName, String graphName, Map<String, Object> properties)
      throws SQLException, PgqlException;

  /**
   * The PGX driver passes this and isDirectedSupported to getEnhancedResultSet when query builds
   * its result.
   */
  boolean supportsMultipleIterations();

  /**
   * Whether the backend's graphs have directed edges.
   */
  boolean isDirectedSupported();

  void close();

  CursorWrapper createCursorWrapper(String connectionId, String query, Map<String, Object> properties)
      throws CursorException;

  /**
   * Same inputs as createCursorWrapper, but the cursor is delivered through a Future.
   */
  Future<CursorWrapper> createCursorWrapperAsync(String connectionId, String query, Map<String, Object> properties)
      throws CursorException;

  /**
   * The order here is graphName, then schemaName, the reverse of getGraph; the return type is
   * written in full because it shares its simple name with this package's GraphInformation.
   */
  oracle.gvt.models.GraphInformation getGraphInformation(String graphName, String schemaName,
      Map<String, Object> properties) throws GetGraphInformationException;

  ResultNetwork expandGraph(String schema, String graphName, String[] selectedVertices, int hops,
      DynamicForms dynamicFormsParams, Map<String, Object> properties) throws VisualizationException;

  ResultNetwork smartExpandGraph(String schema, String graphName, String[] selectedVertices,
      ExpandTemplate expandTemplate, DynamicForms dynamicFormsParams, Map<String, Object> properties)
      throws VisualizationException;

  GraphSchema getGraphSchema(String graphOwner, String graphName, Map<String, Object> properties)
      throws GetGraphSchemaException;

  GraphCount getCountsForUniqueElementId(String query, List<String> vertexColumns, List<String> edgeColumns,
      Map<String, Object> properties) throws GetGraphCountException;

  Graphs getGraphsList(Map<String, Object> properties) throws GetGraphListException;
}
