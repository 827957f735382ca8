package oracle.pgx.graphviz.driver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.graphviz.driver.exception.VisualQueryException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.Parameter;
import oracle.pgx.graphviz.formatter.Pair;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.library.QueryEnhancer;
import oracle.pgx.graphviz.library.QueryEnhancerUtils;
import oracle.pgx.graphviz.library.TableOnlyResultSet;
import oracle.pgx.graphviz.library.VisualResultSet;
import oracle.pgx.graphviz.library.enhancer.Enhancement;
import oracle.pgx.graphviz.library.enhancer.Enhancer;
import oracle.pgx.graphviz.library.misc.MalformedQueryException;

/**
 * Visual query implementation for In-Memory PGX.
 */
public class PgxVisualQuery extends VisualQuery {

  private PgxGraph pgxGraph;
  private List<Parameter<?>> parameters;
  /**
   * Rebuilt in initDriver so the enhancer wraps the driver and formatter set up there.
   */
  private QueryEnhancer queryEnhancer = new QueryEnhancer(driver, gvtFormatter);

  /**
   * Constructor.
   *
   * @throws PgqlException failed to init PGQL driver
   * @throws VisualQueryException failed to init GVT driver
   */
  public PgxVisualQuery() throws PgqlException, VisualQueryException {
  }

  /**
   * Constructor.
   *
   * @param properties initialisation properties
   * @throws PgqlException failed to init PGQL driver
   * @throws VisualQueryException failed to init GVT driver
   */
  public PgxVisualQuery(Map<String, Object> properties) throws PgqlException, VisualQueryException {
    super(properties);
  }

  /**
   * A driver supplied under oracle.pgx.graphviz.custom-driver takes precedence; otherwise a
   * PgxDriver is built from the same properties.
   */
  protected Driver createDriver(Map<String, Object> driverProperties) throws PgqlException {
    Driver driver = (Driver) driverProperties.get("oracle.pgx.graphviz.custom-driver");
    if (driver != null) {
      return driver;
    }
    return new PgxDriver(driverProperties);
  }


  /**
   * Rewrite, execute and visualize a query.
   *
   * @param graph graph to run the query on
   * @param queryString query to run
   * @param parameters values to bind into the prepared statement
   * @param properties query properties
   * @return the formatted query result
   */
  protected Result preparedStatementQuery(PgxGraph graph, String queryString, List<Parameter<?>> parameters,
      Map<String, Object> properties) throws Exception {
    String graphName = graph.getName();
    String schema = null;

    Enhancer enhancer;
    try {
      // Parse and SQL failures while building the enhancer are both rethrown as
      // VisualQueryException.
      enhancer = queryEnhancer.createEnhancer(queryString, null, graphName, properties);
    } catch (PgqlException e) {
      throw new VisualQueryException(String.format("Failed to parse the query: %s", queryString), e);
    } catch (SQLException e) {
      throw new VisualQueryException(e);
    }

    // The header is taken before any rewrite and passed to whichever result set is built below.
    List<String> header = enhancer.getOriginalHeader();
    Pair<Boolean, String> canViz = enhancer.checkIfVisualizable();

    if (canViz.getFirst()) {
      // Make query visualizable if possible
      Enhancement enhancement = enhancer.enhance();
      // Only the enhanced query gets this hint prefix; the table-only path below runs without it.
      String enhancedQuery = "/*ALLOW_REFERENCING_ANY_PROPERTY*/ " + enhancement.getQuery().toString();
      try {
        ResultSet queryResultSet = executePreparedStatementQuery(graph, enhancedQuery, parameters, properties);

        return gvtFormatter.format(
            new VisualResultSet(queryResultSet, enhancement, schema, header, driver.isDirectedSupported(),
                driver.supportsMultipleIterations()), properties);
      } catch (PgqlException e) {
        throw new VisualQueryException(String.format("Failed to execute the query: %s", queryString), e);
      } catch (IOException e) {
        throw new VisualQueryException("Error occurs while formating the query result", e);
      }
    } else {
      // Just rewrite query for generic query execution
      GraphQuery query;
      try {
        // Non-visualizable queries are still parsed and re-serialized, so the statement prepared
        // is the parser's rendering of the text, not the raw string.
        query = QueryEnhancerUtils.parseQuery(queryString, null, graphName);
      } catch (MalformedQueryException | PgqlException e) {
        throw new VisualQueryException(String.format("Failed to excute the query: %s", queryString), e);
      }
      String parsedQueryString = query.toString();

      try {
        ResultSet queryResultSet = executePreparedStatementQuery(graph, parsedQueryString, parameters, properties);
        return gvtFormatter.format(
            new TableOnlyResultSet(queryResultSet, graphName, null, header, driver.supportsMultipleIterations()),
            properties);
      } catch (PgqlException e) {
        throw new VisualQueryException(String.format("Failed to parse the query: %s", queryString), e);
      } catch (IOException e) {
        throw new VisualQueryException("Error occurs while formating the query result", e);
      }
    }
  }

  /**
   * Binds each parameter, in list order, onto one prepared statement. The list must not be null;
   * an empty list runs the query with nothing bound.
   */
  public PgqlResultSet executePreparedStatementQuery(PgxGraph graph, String query, List<Parameter<?>> parameters, Map<String, Object> properties) throws PgqlException {
    PgxPreparedStatement pgxPreparedStatement = graph.preparePgql(query);
    for (Parameter<?> parameter : parameters) {
      parameter.bindValue(pgxPreparedStatement);
    }
    return pgxPreparedStatement.executeQuery();
  }

  /**
   * Set the PgxGraph on which we want to execute the query.
   */
  public void setPgxGraph(PgxGraph graph) {
    this.pgxGraph = graph;
  }

  /**
   * Set the parameters to bind into the PgxPreparedStatement
   */
  public void setParameters(List<Parameter<?>> parameters) {
    this.parameters = parameters;
  }


  /** {@inheritDoc} */
  @Override
  public void initDriver(Map<String, Object> driverProperties) throws SQLException, PgqlException {
    // Super must run first so driver and gvtFormatter are in place before the enhancer is rebuilt
    // from them.
    super.initDriver(driverProperties);
    queryEnhancer = new QueryEnhancer(driver, gvtFormatter);
  }

  /**
   * Execute and visualize a text query.
   *
   * @param query query to run
   * @param properties query properties
   * @return the visualization result
   */
  protected Result executeAndVisualizeQuery(String query, Map<String, Object> properties) throws VisualQueryException {
    try {
      // Writes into the caller's map, so the map must be mutable and the caller sees the added
      // entry.
      properties.put("query_enhancer", queryEnhancer);
      String graphOwner = (String) properties.get("schema");
      String graphName = (String) properties.get("graphName");
      // If provided, execute with the passed in PgxGraph
      if (pgxGraph != null) {
        List<Parameter<?>> paramsToUse = parameters != null ? parameters : new ArrayList<>();
        Optional<Result> result =
          Optional.of(preparedStatementQuery(pgxGraph, query, paramsToUse, properties));
          if (!result.isPresent()) {
            throw new VisualQueryException("Result from query execution was empty.");
          }
          return result.get();
      }

      // Otherwise, if no graph is passed in, execute like normal
      Optional<Result> optionalResult = driver.execute(query, graphOwner, graphName, properties);
      if (!optionalResult.isPresent()) {
        throw new VisualQueryException("Result from query execution was empty.");
      }

      return optionalResult.get();

    } catch (Exception e) {
      throw new VisualQueryException(String.format("Error occurs while visualizing the query: %s", e.getMessage()), e);
    }
  }


  /**
   * Query PGQL graph database through API.
   *
   * @param query string query
   */
  public Result queryPgql(String query) throws VisualQueryException {
    return visualizeQuery(query);
  }

  /**
   * Query PGQL graph database through API.
   *
   * @param query string query
   * @param queryProperties properties for the query
   */
  public Result queryPgql(String query, Map<String, Object> queryProperties) throws VisualQueryException {
    return visualizeQuery(query, queryProperties);
  }
}
