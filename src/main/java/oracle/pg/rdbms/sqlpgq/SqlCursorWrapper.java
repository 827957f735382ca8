/*
 * Holds the state of one executed SQL query for a visualization client: the connection, the
 * DBMS_SQL cursor id, the result Table and paging flags. getResult is the main entry point. It
 * renders one page of the table as tab-separated text and, when includeNetwork is true, fetches a
 * graph page by running ORA_SQLGRAPH_TO_JSON on the cursor. Both parts are wrapped in one JSON
 * document. The table and the graph are paged independently; each side sets its own done flag,
 * after which it returns a fixed "No additional results" text. close releases the result set and
 * the cursor before closing the connection they depend on.
 */
package oracle.pg.rdbms.sqlpgq;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import oracle.datastudio.graphviz.gvt.GvtFormatter;
import oracle.datastudio.graphviz.gvt.json.ResultGraph;
import oracle.pgx.graphviz.driver.AbstractCursorWrapper;
import oracle.pgx.graphviz.driver.CursorWrapper;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;
import oracle.pgx.graphviz.formatter.Table;
import oracle.pgx.graphviz.formatter.TableException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlCursorWrapper extends AbstractCursorWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(SqlCursorWrapper.class);
    private static final String PAGE_START_INDEX_OUT_OF_BOUND = "page_start index exceeds the total number of rows returned. Please reset page_start to a valid value within the range of available results.";
    /**
     * One mapper is shared by all instances for reading and writing JSON.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Static, so every constructor call overwrites the block text for all instances.
     */
    private static String visualizeQuery;

    /**
     * -1 marks that no cursor is held; closeCursorId does nothing in that case.
     */
    private int cursorId = -1;
    private Connection connection;
    private Table table;

    /**
     * Set by the caller; getGraphResultObject uses it only to turn a no-data error into a specific
     * message.
     */
    private boolean hasOneRowPerStep = false;

    public SqlCursorWrapper(String connectionId, Connection connection) throws IOException {
        super(connectionId);
        this.connection = connection;
        // The resource script is placed in front of an anonymous block with four placeholders: the
        // CLOB result, the cursor id, the start row and the page size.
        visualizeQuery = readFunction("/cust_sqlgraph_json.sql") + " BEGIN ? := ORA_SQLGRAPH_TO_JSON(?, ?, ?); END;";
    }

    private String readFunction(String resourcePath) throws IOException {
        try (InputStream stream = this.getClass().getResourceAsStream(resourcePath)) {
            return
                    IOUtils.toString(
                            stream,
                            StandardCharsets.UTF_8
                    );
        }
    }

    @Override
    public Integer getCursorId() {return cursorId; }

    @Override
    public Table getResultTable() { return table; }

    @Override
    public Connection getConnection() { return connection; }

    @Override
    public boolean isOneRowPerStep() { return hasOneRowPerStep; }

    @Override
    public void setCursorId(Integer cursorId) {
        this.cursorId = cursorId;
    }

    @Override
    public void setResultTable(Table table) {
        this.table = table;
    }

    public void setHasOneRowPerStep(boolean hasOneRowPerStep) {
        this.hasOneRowPerStep = hasOneRowPerStep;
    }

    /**
     * Guarded by the done flag, so repeated calls do nothing. A TableException is only logged and
     * leaves the flag false, so a later call tries again.
     */
    private void closeResultSet() {
        Table table = getResultTable();

        if (table != null && !isResultSetDone()) {
            try {
                table.closeResultSet();
                setIsResultSetDone(true);
                LOG.info("Successfully closed ResultSet associated with connection ID {}", getConnectionId());
            } catch (TableException e) {
                LOG.error("Failed to close ResultSet associated with connection ID {}", getConnectionId(), e);
            }
        }
    }

    /**
     * Closes the server-side cursor through DBMS_SQL.CLOSE_CURSOR. As with the result set, a
     * failure is logged and the done flag stays false.
     */
    private void closeCursorId() {
        Connection connection = getConnection();
        String connectionId = getConnectionId();

        if (cursorId != -1 && !isCursorDone()) {
            try (CallableStatement statement = connection.prepareCall("{call DBMS_SQL.CLOSE_CURSOR(?)}")) {
                statement.setInt(1, cursorId);
                statement.execute();
                setIsCursorDone(true);
                LOG.info("Successfully closed cursor ID {} associated with connection ID {}", cursorId, connectionId);
            } catch (SQLException e) {
                LOG.error("Failed to close cursor ID {} associated with connection ID {}", cursorId, connectionId, e);
            }
        }
    }

    @Override
    public void close() throws SQLException {
        // The connection is read first because the result set and the cursor must be closed while
        // it is still open.
        Connection connection = getConnection();
        closeResultSet();
        closeCursorId();
        // Resets paging so that the next graph page counts from zero again.
        setCursorPosition(-1);
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public String getSchema() throws SQLException {
        return getConnection().getSchema();
    }

    @Override
    public boolean isConnectionClosed() throws SQLException { return getConnection().isClosed(); }

    @Override
    public boolean isResultSetClosed() throws SQLException { return table.isResultSetClosed(); }

    @Override
    public int getResultSetRow() throws SQLException { return this.table.getRow(); }

    /**
     * size defaults to 100 and start to 0. Both are parsed from toString, so numbers and numeric
     * strings are accepted. A size of Integer.MAX_VALUE is sent as SQL NULL instead of a number.
     */
    private ResultGraph getGraphResultObject(CursorWrapper cursorWrapper, Map<String, Object> properties) throws SQLException, JsonMappingException, JsonProcessingException {
        Connection conn = getConnection();
        Integer cursorId = getCursorId();
        try (CallableStatement cs = conn.prepareCall(visualizeQuery);) {
            cs.registerOutParameter(1, java.sql.Types.CLOB);

            int size = Integer.parseInt(properties.getOrDefault("size", 100).toString());
            int start = Integer.parseInt(properties.getOrDefault("start", 0).toString());

            cs.setLong(2, cursorId);
            cs.setInt(3, start);
            if(size == Integer.MAX_VALUE) {
              cs.setNull(4, java.sql.Types.INTEGER);
            } else {
              cs.setInt(4, size);
            }

            cs.execute();
            String graphResult = cs.getString(1);

            // Advances the position by the rows in this page. Math.max turns the reset value -1
            // into 0: from -1 a page of 25 gives 25, and the next page of 25 gives 50.
            long numOfResults = mapper.readTree(graphResult).get("numResults").asLong();
            setCursorPosition(Math.max(0, getCursorPosition()) + numOfResults);

            JsonNode isLastResultSetNode = mapper.readTree(graphResult).get("isLastResultSet");
            // A missing flag counts as last, so the cursor is closed and later getGraphResult
            // calls return the no-more-results text.
            if (isLastResultSetNode == null || isLastResultSetNode.asBoolean()) {
                closeCursorId();
            }

            return mapper.readValue(graphResult, ResultGraph.class);
        } catch (SQLException e) {
            // Maps two known error codes to clearer unchecked exceptions and rethrows every other
            // SQLException unchanged.
            int oraCode = e.getErrorCode();
            if (oraCode == SqlPgqDriver.ORA_CODE_FUNCTION_NOT_INSTALLED) {
                throw new IllegalArgumentException(
                        "This feature is only supported on Oracle Database version 23.4 or newer"
                );
            } else if (oraCode == SqlPgqDriver.ORA_CODE_NO_DATA_FOUND && isOneRowPerStep()) {
                throw new IllegalStateException("Visualizing queries that use ONE ROW PER clause cannot use graphs with aliases for vertex or edge tables. Please create a graph without aliases for vertex or edge tables and re-try your query.");
            } else {
                throw e;
            }
        }
    }

    /**
     * Once the cursor is done, a TEXT result is returned and the database is not called.
     */
    public Optional<Result> getGraphResult(Map<String, Object> properties) throws JsonMappingException, JsonProcessingException, SQLException {
        if (isCursorDone()) {
            return Optional.of(new Result(ResultType.TEXT, "No additional results are available."));
        }

        // The ResultGraph is serialized back to JSON so that callers receive a NETWORK result
        // whose payload is a string.
        ResultGraph resultGraph = this.getGraphResultObject(this, properties);
        String json = mapper.writeValueAsString(resultGraph);
        return Optional.of(new Result(ResultType.NETWORK, json));
    }

    /**
     * Returns an empty string when there is no table, the tab-joined column names otherwise, or
     * the no-rows message when there are no columns.
     */
    private String getTableHeaderString() {
        Table table = getResultTable();

        if (table == null) {
            return "";
        }

        if (table.getHeader().size() > 0) {
            return String.join("\t", table.getHeader());
        } else {
            return "The statement was executed successfully. No rows returned.";
        }
    }

    public Optional<Result> getTableHeaderResult() throws JsonProcessingException {
        String headerString = getTableHeaderString();
        // The no-rows message is passed through as TEXT rather than wrapped in JSON, and
        // getTableResult checks for that type.
        if (headerString == "The statement was executed successfully. No rows returned.") {
            return Optional.of(new Result(ResultType.TEXT, "The statement was executed successfully. No rows returned."));
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("tableHeader", headerString);
        String json = mapper.writeValueAsString(ret);
        LOG.debug("Table Header Result as JSON: {}", json);
        return Optional.of(new Result(ResultType.TABLE, json));
    }

    private String getTableString(Map<String, Object> properties) throws SQLException {
        Table table = getResultTable();

        // Defaults are the same as for the graph: 100 rows starting at row 0.
        int size = Integer.parseInt(properties.getOrDefault("size", 100).toString());
        int start = Integer.parseInt(properties.getOrDefault("start", 0).toString());

        if (table == null) {
            return "";
        }

        if (table.getHeader().size() > 0) {
            // Skips start rows and keeps at most size rows. Each row's cells become tab-separated
            // text and the rows are joined by newlines; for example, start 0 and size 100 gives
            // the first 100 rows.
            String tableString = StreamSupport.stream(table.getRows().spliterator(), false)
                        .skip(start)
                        .limit(size)
                        .map(cells -> cells.stream()
                                .map(GvtFormatter::toStringValue)
                                .collect(Collectors.joining("\t"))
                        )
                        .collect(Collectors.joining("\n"));

            // Once the underlying result set is closed, the table is marked done, and the next
            // getTableDataResult returns the no-more-results text.
            if (isResultSetClosed()) {
                setIsResultSetDone(true);
            }

            return tableString;
        } else {
            return "The statement was executed successfully. No rows returned.";
        }
    }

    public Optional<Result> getTableDataResult(Map<String,Object> properties) throws SQLException, JsonProcessingException {
        // Checked before the table is read, so a finished result set is never iterated again.
        if (isResultSetDone()) {
            return Optional.of(new Result(ResultType.TEXT, "No additional results are available."));
        }

        String tableResultString = getTableString(properties);
        if (tableResultString == "The statement was executed successfully. No rows returned.") {
            return Optional.of(new Result(ResultType.TEXT, "The statement was executed successfully. No rows returned."));
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("tableResult", tableResultString);
        String json = mapper.writeValueAsString(ret);
        LOG.debug("Table Result Result as JSON: {}", json);
        return Optional.of(new Result(ResultType.TABLE, json));
    }

    /**
     * The header and the data are both fetched before either is checked, so a data page is read
     * even when the header is returned alone as TEXT.
     */
    private Optional<Result> getTableResult(Map<String, Object> properties)
            throws JsonMappingException, JsonProcessingException, SQLException {
      Optional<Result> tableHeader = getTableHeaderResult();
      Optional<Result> tableData = getTableDataResult(properties);
      if (tableHeader.isPresent() && tableHeader.get().getType() == ResultType.TEXT) {
        return tableHeader;
      }
      if (tableData.isPresent() && tableData.get().getType() == ResultType.TEXT) {
        return tableData;
      }

      String headerJsonStr = tableHeader.isPresent() ? tableHeader.get().getJson() : "";
      String dataJsonStr = tableData.isPresent() ? tableData.get().getJson() : "";

      // Unwraps the JSON that getTableHeaderResult and getTableDataResult built and joins the
      // plain strings.
      Map<String, Object> tableHeaderMap = mapper.readValue(headerJsonStr, Map.class);
      String headerStr = (String) tableHeaderMap.get("tableHeader");
      // A newline separates the header from the data only when the header is non-empty.
      headerStr = headerStr + (headerStr.equals("") ? "" : "\n");

      Map<String, Object> tableDataMap = mapper.readValue(dataJsonStr, Map.class);
      String dataStr = (String) tableDataMap.get("tableResult");

      return Optional.of(new Result(ResultType.TABLE, headerStr + dataStr));
    }

    public Optional<Result> getResult(Map<String,Object> properties)
            throws JsonProcessingException, SQLException {
        Map<String, Object> ret = new HashMap<>();
        // includeNetwork must be absent or a Boolean; any other type fails the cast.
        boolean visualize = (properties.get("includeNetwork")) != null && (Boolean)properties.get("includeNetwork");
        String schema = getSchema();
        ResultType resultType = ResultType.TABLE;
        // Overwrites start in the caller's map with "0", so both the table and the graph read from
        // the first row.
        properties.put("start", Integer.toString(0));

        Optional<Result> tableResult = getTableResult(properties);

        ret.put("schema", schema);
        ret.put("name", null);
        ret.put("resultSetId", UUID.randomUUID().toString());
        // The table entry holds the plain text from getTableResult, not a nested JSON object.
        ret.put("table", tableResult.isPresent() ? tableResult.get().getJson() : "");

        if (visualize) {
            try {
                Optional<Result> graphResult = getGraphResult(properties);
                Object graphResultAsObject = "";
                if (graphResult.isPresent()) {
                    if (graphResult.get().getType() == ResultType.NETWORK) {
                        // A NETWORK payload is parsed back into a ResultGraph so that it nests as
                        // an object in the output, and its graph name fills the top-level name.
                        graphResultAsObject = mapper.readValue(graphResult.get().getJson(), ResultGraph.class);
                        ret.put("name", ((ResultGraph) graphResultAsObject).graphName);
                    } else {
                        graphResultAsObject = graphResult.get().getJson();
                    }
                }
                ret.put("graph", graphResultAsObject);
                // Reached only when the graph read succeeds; in the out-of-range case below, the
                // type stays TABLE.
                resultType = ResultType.NETWORK;
            } catch (SQLException e) {
                int oraCode = e.getErrorCode();
                LOG.debug("Failed to read graph result with code {} and message {}", e.getErrorCode(), e.getMessage());
                // A start row beyond the result is answered with an empty, final graph owned by
                // the current schema; every other SQL error propagates.
                if (oraCode == SqlPgqDriver.ORA_CODE_NON_VISUALIZABLE_RESULT &&
                        e.getMessage().contains(PAGE_START_INDEX_OUT_OF_BOUND)) {
                    ResultGraph resultGraph = new ResultGraph();
                    resultGraph.vertices = new ArrayList<>();
                    resultGraph.edges = new ArrayList<>();
                    resultGraph.numResults = 0L;
                    resultGraph.isLastResultSet = true;
                    resultGraph.graphOwner = schema;
                    resultGraph.graphName = null;

                    ret.put("graph", resultGraph);
                } else {
                    throw e;
                }
            }
        }

        // The whole map, including table, graph, schema, name and a fresh random resultSetId, is
        // serialized into one JSON string.
        String result = mapper.writeValueAsString(ret);
        LOG.debug("Result of query execution: {}", result);
        return Optional.of(new Result(resultType, result));
    }
}
