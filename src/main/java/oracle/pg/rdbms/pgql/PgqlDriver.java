/*
 * Runs PGQL statements against a relational database for visualization and graph browsing. Each
 * operation that touches the database opens its own connection from the DataSource in the
 * properties map and closes it with try-with-resources, so no state survives between calls. Where
 * a statement is needed, the connection is wrapped as a PgqlConnection. Read queries may be
 * rewritten by the enhancer found in the properties and are then turned into an EnhancedResultSet.
 * Modify, create and drop share one execute path; listing, graph information and schema go through
 * pg view metadata classes; expansion builds a PGQL query and feeds it back through execute.
 */
package oracle.pg.rdbms.pgql;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import oracle.gvt.models.DatabaseGraphInformation;
import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.GraphCount;
import oracle.gvt.models.GraphOwnerAndName;
import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.GraphState;
import oracle.gvt.models.Graphs;
import oracle.gvt.models.ResultNetwork;
import oracle.pg.rdbms.RdbmsDriver;
import oracle.pg.rdbms.pgql.pgview.PgViewInformation;
import oracle.pg.rdbms.pgql.pgview.PgViewMetadataInformation;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.CursorWrapper;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.driver.GraphName;
import oracle.pgx.graphviz.driver.ResultSetCache;
import oracle.pgx.graphviz.driver.exception.CursorException;
import oracle.pgx.graphviz.driver.exception.GetGraphCountException;
import oracle.pgx.graphviz.driver.exception.GetGraphInformationException;
import oracle.pgx.graphviz.driver.exception.GetGraphListException;
import oracle.pgx.graphviz.driver.exception.GetGraphSchemaException;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Pair;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;
import oracle.pgx.graphviz.library.enhancer.Enhancement;
import oracle.pgx.graphviz.library.enhancer.Enhancer;

/**
 * Driver to Execute any PGQL query. Always takes a dataSource in its
 * properties, which indicates jdbc url/driver, jdbc credentials and pgql
 * options to establish a Pgql connection.
 * 
 */
public class PgqlDriver extends RdbmsDriver {

  /**
   * Dynamic sampling for PGQL
   */
  public static final String DYNAMIC_SAMPLING_ATTRIBUTE = "dynamic-sampling";

  /**
   * Timeout for PGQL
   */
  public static final String TIME_OUT_ATTRIBUTE = "timeout";

  /**
   * Default value for timeout query parameter. Default for timeout is 0 (no
   * timeout)
   */
  static final int DEFAULT_TIMEOUT = 0;

  /**
   * Default value for parallelism query parameter. Default for parallel is 0
   * (serial execution)
   */
  static final int DEFAULT_PARALLEL = 0;

  /**
   * Default value for ds query parameter. Default for ds is 2
   */
  static final int DEFAULT_DS = 2;

  /**
   * Default value for maxResults query parameter. The -1 value indicates
   * getting an unlimited number of results.
   */
  static final int DEFAULT_MAX_RESULTS = -1;

  public PgqlDriver(Map<String, Object> properties) throws SQLException {
    super(properties);
  }

  /**
   * Reads tuning options from string-valued properties and lets the enhancer decide whether the
   * query can be drawn as a graph; if so, the query is replaced with the enhanced one behind a
   * hint prefix. The caller's map is written to: original_header always, and enhancement only when
   * visualizable. The enhancer property must be present, and the parallelism, timeout and
   * dynamic-sampling values must be Strings because they are cast.
   */
  @Override
  @Nonnull
  public EnhancedResultSet query(
    @Nonnull String pgqlQuery,
    String graphName,
    @Nullable String schema,
    Map<String, Object> properties)
    throws PgqlException, SQLException
  {
    EnhancedResultSet enhancedResultSet;
    try (Connection conn = getConnection(properties)) {
      // A null schema is filled from the connection's current schema before it is passed on to
      // result formatting.
      if (schema == null) {
        schema = conn.getSchema();
        LOG.debug("Setting schema name from connection {}", schema);
      }
      conn.setAutoCommit(false);
      PgqlConnection pgqlConnection = PgqlConnection.getConnection(conn);
      String threadsPerTaskString = (String) properties.get("parallelism");
      // Absent keys fall back to the defaults and a non-numeric string throws
      // NumberFormatException; for example, parallelism "4" gives 4 threads per task, while an
      // absent key gives 0.
      int threadsPerTask = threadsPerTaskString == null ? DEFAULT_PARALLEL : Integer.parseInt(threadsPerTaskString);
      String timeoutString = (String) properties.get(TIME_OUT_ATTRIBUTE);
      int timeout = timeoutString == null ? DEFAULT_TIMEOUT : Integer.parseInt(timeoutString);
      String dynamicSamplingString = (String) properties.get(DYNAMIC_SAMPLING_ATTRIBUTE);
      int dynamicSampling = dynamicSamplingString == null ? DEFAULT_DS : Integer.parseInt(dynamicSamplingString);
      try (PgqlStatement pgqlStatement = pgqlConnection.createStatement()) {
        Enhancer enhancer = (Enhancer) properties.get("enhancer");
        Pair<Boolean, String> canViz = enhancer.checkIfVisualizable();
        List<String> header = enhancer.getOriginalHeader();
        properties.put("original_header", header);
        // Only a visualizable query is rewritten; otherwise the user's text runs unchanged, and
        // the same flag is passed to getEnhancedResultSet so that formatting matches.
        if (canViz.getFirst()) {
          Enhancement enhancement = enhancer.enhance();
          properties.put("enhancement", enhancement);
          pgqlQuery = "/*ALLOW_REFERENCING_ANY_PROPERTY*/ " + enhancement.getQuery().toString();
        }
        // Extra PGQL options default to an empty string, and max results stays fixed at
        // DEFAULT_MAX_RESULTS, meaning no row limit.
        String options = (String) properties.getOrDefault("options", "");
        PgqlResultSet resultSet = pgqlStatement.executeQuery(pgqlQuery, timeout, threadsPerTask,
          dynamicSampling, DEFAULT_MAX_RESULTS, options);
        ResultSetCache rsCache = new ResultSetCache(resultSet, conn);

        // Called inside both try blocks, while the statement and connection are still open,
        // because both are closed on exit and the cache was built from the live result set and
        // connection.
        enhancedResultSet = super.getEnhancedResultSet(rsCache, schema, graphName,
          canViz.getFirst(), isDirectedSupported(),
          supportsMultipleIterations(), properties);
      }
    }
    return enhancedResultSet;
  }

  @Override
  public String modify(
    @Nonnull String pgqlQuery,
    String graphName,
    Map<String, Object> properties)
    throws PgqlException, SQLException
  {
    // For example, a modify count of 3 yields "Success: 3 row(s) affected".
    long modifyCount = executePgqlQuery(pgqlQuery, properties);
    return String.format("Success: %s row(s) affected", modifyCount);
  }

  @Override
  public String create(@Nonnull String pgqlQuery, Map<String, Object> properties)
      throws PgqlException, SQLException {
    // Shares the execute path with modify but discards the count.
    executePgqlQuery(pgqlQuery, properties);
    return "Graph successfully created";
  }

  @Override
  public String drop(@Nonnull String pgqlQuery, Map<String, Object> properties) throws PgqlException, SQLException {
    // Same path as create; the modify count is ignored.
    executePgqlQuery(pgqlQuery, properties);

    return "Graph successfully dropped";
  }

  /**
   * Runs any PGQL statement on a fresh connection with auto-commit off and returns the statement's
   * modify count. The count is read before the statement closes.
   */
  private long executePgqlQuery(String pgqlQuery, Map<String, Object> properties) throws SQLException, PgqlException {
    long modifyCount;
    try (Connection conn = getConnection(properties)) {
      conn.setAutoCommit(false);
      PgqlConnection pgqlConnection = PgqlConnection.getConnection(conn);
      try (PgqlStatement pgqlStatement = pgqlConnection.createStatement()) {
        pgqlStatement.execute(pgqlQuery);
        modifyCount = pgqlStatement.getModifyCount();
      }
    }
    return modifyCount;
  }

  @Override
  public Collection<GraphName> getGraphs(Map<String, Object> properties) throws SQLException, PgqlException {
    try (Connection conn = getConnection(properties)) {
      conn.setAutoCommit(false);
      // Names are read while the connection is open; it closes when the try block exits.
      return PgViewMetadataInformation.getPgViewNames(conn);
    }
  }

  @Override
  public @Nonnull GraphInformation getGraph(
    @Nullable String schemaName,
    @Nonnull String graphName,
    Map<String, Object> properties)
    throws SQLException, PgqlException
  {
    try (Connection conn = getConnection(properties)) {
      conn.setAutoCommit(false);
      // The PgViewInformation is built while the connection is open and returned after it closes.
      return new PgViewInformation(schemaName, graphName, conn);
    }
  }

  /**
   * Both this flag and isDirectedSupported are false, and query passes both into
   * getEnhancedResultSet.
   */
  @Override
  public boolean supportsMultipleIterations() {
    return false;
  }

  @Override
  public boolean isDirectedSupported() {
    return false;
  }

  /**
   * Nothing to release, because connections are opened and closed within each operation.
   */
  @Override
  public void close() {
  }

  /**
   * Cursor-based access is refused for PGQL graphs with an unchecked exception, as is the async
   * variant.
   */
  @Override
  public CursorWrapper createCursorWrapper(
    String connectionId,
    String query,
    Map<String, Object> properties)
    throws CursorException
  {
    throw new UnsupportedOperationException("This operation is only available for SQL property graphs.");
  }

  @Override
  public Future<CursorWrapper> createCursorWrapperAsync(
    String connectionId,
    String query,
    Map<String, Object> properties)
    throws CursorException
  {
    throw new UnsupportedOperationException("This operation is only available for SQL property graphs.");
  }

  @Override
  public oracle.gvt.models.GraphInformation getGraphInformation(
    String graphName,
    @Nullable String schemaName,
    Map<String, Object> properties)
    throws GetGraphInformationException
  {
    // Collects labels and property names from the pg view into a DatabaseGraphInformation marked
    // DATABASE; the schema name is echoed as given, possibly null. PgqlException and SQLException,
    // including a failure to open the connection, become GetGraphInformationException.
    try (Connection conn = getConnection(properties)) {
      conn.setAutoCommit(false);

      PgViewInformation pgViewInformation = new PgViewInformation(schemaName, graphName, conn);

      DatabaseGraphInformation information = new DatabaseGraphInformation();
      information.setState(GraphState.DATABASE);
      information.setSchema(schemaName);
      information.setEdgeLabels(pgViewInformation.getEdgeLabels().stream().collect(Collectors.toList()));
      // Properties are reduced to their names; labels are copied as they are.
      information.setEdgeProperties(pgViewInformation.getEdgeProperties()
        .stream()
        .map(p -> p.getName())
        .collect(Collectors.toList()));
      information.setVertexLabels(pgViewInformation.getVertexLabels().stream().collect(Collectors.toList()));
      information.setVertexProperties(pgViewInformation.getVertexProperties()
        .stream()
        .map(p -> p.getName())
        .collect(Collectors.toList()));
      return information;

    } catch (PgqlException | SQLException e) {
      throw new GetGraphInformationException(e);
    }
  }

  @Override
  public ResultNetwork expandGraph(
    @Nullable String schema,
    String graphName,
    String[] selectedVertices,
    int hops,
    DynamicForms dynamicFormsParams,
    Map<String, Object> properties)
    throws VisualizationException
  {
    // Copied so that setting includeTable to false does not change the caller's map.
    Map<String, Object> expandProperties = new HashMap<>(properties);
    expandProperties.put("includeTable", false);
    String query = "";
    try (Connection conn = getConnection(properties)) {
      LOG.debug("Executing expand action for graphName: {}", graphName);

      // The connection serves only to enquote the graph name and vertex ids; it is closed before
      // the generated query runs.
      query = PgqlExpandQueryBuilder.generateExpandQuery(conn.createStatement(), schema, graphName, selectedVertices,
          hops);
    } catch (SQLException e) {
      throw new IllegalStateException("Could not get connection from data source.", e);
    }
    Optional<Result> result;
    try {
      // Runs through the inherited execute with the second and third arguments null, because the
      // generated query already names the graph in its ON clause.
      result = execute(query, null, null, expandProperties);
    } catch (PgqlException | SQLException | IOException e) {
      throw new VisualizationException("Exception while executing expand query.", e);
    }
    // Expansion must yield a network result; a missing or non-network result is reported as
    // VisualizationException.
    if (!result.isPresent()) {
      throw new VisualizationException("Result is not present after query execution.");
    }
    if (result.get().getType() != ResultType.NETWORK) {
      throw new VisualizationException("ResultType is not NETWORK.");
    }
    String json = result.get().getJson();
    LOG.debug("JSON obteined from execute API: {}", json);
    ResultNetwork resultNetwork;
    try {
      // The network JSON is deserialized into ResultNetwork with the shared mapper and then tagged
      // GRAPH_ONLY, matching includeTable false.
      resultNetwork = mapper.readValue(json, ResultNetwork.class);
    } catch (JsonProcessingException e) {
      throw new VisualizationException("Exception happened when trying to build ResultBoth object.", e);
    }

    resultNetwork.setResultType(oracle.gvt.models.ResultType.GRAPH_ONLY);
    return resultNetwork;
  }

  @Override
  public GraphSchema getGraphSchema(
      String graphOwner,
      String graphName,
      Map<String, Object> properties)
      throws GetGraphSchemaException {

    // Only SQLException from opening or closing the connection is caught here, and it is rethrown
    // unchecked.
    try (Connection conn = getConnection(properties)) {
      return PgqlGraphSchema.getGraphSchema(conn, graphOwner, graphName);
    } catch (SQLException e) {
      throw new RuntimeException("Was not able to open connection", e);
    }

  }

  @Override
  public GraphCount getCountsForUniqueElementId(
      String query,
      List<String> vertexColumns,
      List<String> edgeColumns,
      Map<String, Object> properties)
      throws GetGraphCountException {
    throw new UnsupportedOperationException("This capability is not supported by PgqlDriver.");

  }

  @Override
  public Graphs getGraphsList(Map<String, Object> properties) throws GetGraphListException {
    Graphs graphs = new Graphs();

    // Each pg view name becomes a GraphOwnerAndName carrying its schema, its name and state
    // DATABASE. SQLException is wrapped in GetGraphListException.
    try (Connection conn = getConnection(properties)) {
      conn.setAutoCommit(false);
      List<GraphOwnerAndName> propertyGraphs = PgViewMetadataInformation.getPgViewNames(conn).stream()
          .map(p -> new GraphOwnerAndName().schema(p.getSchema()).name(p.getGraphName()).state(GraphState.DATABASE))
          .collect(Collectors.toList());

      graphs.setGraphs(propertyGraphs);
    } catch (SQLException e) {
      throw new GetGraphListException("An error occured while getting the list of graphs.", e);
    }

    return graphs;
  }

}
