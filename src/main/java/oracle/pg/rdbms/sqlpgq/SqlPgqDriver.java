package oracle.pg.rdbms.sqlpgq;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ResultNetwork;
import oracle.pg.rdbms.RdbmsDriver;
import oracle.pgx.graphviz.driver.CursorWrapper;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.driver.exception.CursorException;
import oracle.pgx.graphviz.driver.exception.GetGraphInformationException;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;
import oracle.pgx.graphviz.formatter.Table;

/**
 * Driver for SQL property graphs. A query is plain SQL (GRAPH_TABLE) run on a cursor of its own
 * (SqlCursorWrapper): its table is read through JDBC and, when the "includeNetwork" entry is true,
 * its graph by the function of cust_sqlgraph_json.sql over a DBMS_SQL cursor of the same query.
 */
public class SqlPgqDriver extends RdbmsDriver {

  /**
   * The block declaring the JSON function does not compile, e.g. a database without graph tables.
   */
  public static final int ORA_CODE_FUNCTION_NOT_INSTALLED = 6550;

  /**
   * A SELECT INTO found no row; the JSON function raises it for an element table unknown to the
   * dictionary.
   */
  public static final int ORA_CODE_NO_DATA_FOUND = 1403;

  /**
   * Raised by the JSON function for a page it cannot draw, such as a start past the last row.
   */
  public static final int ORA_CODE_NON_VISUALIZABLE_RESULT = 20001;

  /**
   * Parses the query into a DBMS_SQL cursor, defines its columns as text and executes it once; each
   * call of the JSON function fetches on from where the last one stopped.
   */
  private static final String OPEN_CURSOR_BLOCK =
      "DECLARE c INTEGER := DBMS_SQL.OPEN_CURSOR; n INTEGER; d DBMS_SQL.DESC_TAB2; v VARCHAR2(32767); BEGIN "
          + "DBMS_SQL.PARSE(c, ?, DBMS_SQL.NATIVE); DBMS_SQL.DESCRIBE_COLUMNS2(c, n, d); "
          + "FOR i IN 1 .. n LOOP DBMS_SQL.DEFINE_COLUMN(c, i, v, 32767); END LOOP; n := DBMS_SQL.EXECUTE(c); "
          + "? := c; END;";
  private static final String GRAPH_EXISTS_QUERY =
      "SELECT GRAPH_NAME FROM ALL_PROPERTY_GRAPHS WHERE OWNER = ? AND GRAPH_NAME = ?";
  private static final Pattern ONE_ROW_PER_STEP =
      Pattern.compile("\\bONE\\s+ROW\\s+PER\\s+(VERTEX|STEP)\\b", Pattern.CASE_INSENSITIVE);

  public SqlPgqDriver(Map<String, Object> properties) {
    super(properties);
  }

  /**
   * Returns the first page of the query (entries "size", "includeNetwork") and closes its cursor.
   * The map must be mutable.
   */
  @Override
  public Optional<Result> execute(String query, String schema, String graphName, Map<String, Object> properties)
      throws SQLException, IOException {
    try (SqlCursorWrapper cursor = openCursor(UUID.randomUUID().toString(), query, properties)) {
      return cursor.getResult(properties);
    }
  }

  /**
   * SQL queries are not rewritten by the enhancer; they run through execute.
   */
  @Override
  public EnhancedResultSet query(String query, String graphName, String schema, Map<String, Object> properties) {
    throw new UnsupportedOperationException("SQL property graph queries run through execute.");
  }

  @Override
  public GraphInformation getGraph(String schemaName, String graphName, Map<String, Object> properties) {
    throw new UnsupportedOperationException("This operation is only available for property graph views.");
  }

  @Override
  public boolean supportsMultipleIterations() {
    return false;
  }

  @Override
  public boolean isDirectedSupported() {
    return false;
  }

  /**
   * The cursor keeps its connection open until it is closed.
   */
  @Override
  public CursorWrapper createCursorWrapper(String connectionId, String query, Map<String, Object> properties)
      throws CursorException {
    try {
      return openCursor(connectionId, query, properties);
    } catch (SQLException | IOException e) {
      throw new CursorException("Could not open a cursor for the query.", e);
    }
  }

  @Override
  public Future<CursorWrapper> createCursorWrapperAsync(String connectionId, String query,
      Map<String, Object> properties) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return createCursorWrapper(connectionId, query, properties);
      } catch (CursorException e) {
        throw new CompletionException(e);
      }
    });
  }

  private SqlCursorWrapper openCursor(String connectionId, String query, Map<String, Object> properties)
      throws SQLException, IOException {
    Connection conn = getConnection(properties);
    try {
      SqlCursorWrapper cursor = new SqlCursorWrapper(connectionId, conn);
      cursor.setHasOneRowPerStep(ONE_ROW_PER_STEP.matcher(query).find());
      Statement queryStatement = conn.createStatement();
      // Braces, such as the quantifier {,1} of a path pattern, belong to the query, not to JDBC.
      queryStatement.setEscapeProcessing(false);
      boolean hasRows = queryStatement.execute(query);
      cursor.setResultTable(new Table(hasRows ? queryStatement.getResultSet() : null));
      if (!hasRows) {
        // A statement without rows (DDL, DML) has no graph and is not run a second time.
        cursor.setIsCursorDone(true);
      } else if (Boolean.TRUE.equals(properties.get("includeNetwork"))) {
        try (CallableStatement statement = conn.prepareCall(OPEN_CURSOR_BLOCK)) {
          statement.setString(1, query);
          statement.registerOutParameter(2, Types.INTEGER);
          statement.execute();
          cursor.setCursorId(statement.getInt(2));
        }
      }
      return cursor;
    } catch (SQLException | IOException | RuntimeException e) {
      conn.close();
      throw e;
    }
  }

  /**
   * A null schema is the connection's current one; a graph missing from ALL_PROPERTY_GRAPHS fails.
   */
  @Override
  public oracle.gvt.models.GraphInformation getGraphInformation(String graphName, @Nullable String schemaName,
      Map<String, Object> properties) throws GetGraphInformationException {
    try (Connection conn = getConnection(properties)) {
      String owner = schemaName == null ? conn.getSchema() : schemaName;
      try (PreparedStatement statement = conn.prepareStatement(GRAPH_EXISTS_QUERY)) {
        statement.setString(1, owner);
        statement.setString(2, graphName);
        try (ResultSet rs = statement.executeQuery()) {
          if (!rs.next()) {
            throw new GetGraphInformationException(new IllegalArgumentException(
                String.format("no graph named %s found in database", graphName)));
          }
        }
      }
      return SqlGraphInformation.getSqlGraphInformation(owner, graphName, conn);
    } catch (SQLException e) {
      throw new GetGraphInformationException(e);
    }
  }

  /**
   * All edges reached from the selected vertices in the given hops, as a graph without a table
   * type.
   */
  @Override
  public ResultNetwork expandGraph(@Nullable String schema, String graphName, String[] selectedVertices, int hops,
      DynamicForms dynamicFormsParams, Map<String, Object> properties) throws VisualizationException {
    Map<String, Object> expandProperties = new HashMap<>(properties);
    expandProperties.put("includeNetwork", true);
    expandProperties.put("size", Integer.MAX_VALUE);
    String query;
    try (Connection conn = getConnection(properties); Statement statement = conn.createStatement()) {
      query = SqlExpandQueryBuilder.generateExpandQuery(statement, schema, graphName, selectedVertices, hops);
    } catch (SQLException e) {
      throw new IllegalStateException("Could not get connection from data source.", e);
    }
    try {
      Result result = execute(query, schema, graphName, expandProperties)
          .orElseThrow(() -> new VisualizationException("Result is not present after query execution."));
      if (result.getType() != ResultType.NETWORK) {
        throw new VisualizationException("ResultType is not NETWORK.");
      }
      ResultNetwork resultNetwork = mapper.readValue(result.getJson(), ResultNetwork.class);
      resultNetwork.setResultType(oracle.gvt.models.ResultType.GRAPH_ONLY);
      return resultNetwork;
    } catch (SQLException | IOException e) {
      throw new VisualizationException("Exception while executing expand query.", e);
    }
  }
}
