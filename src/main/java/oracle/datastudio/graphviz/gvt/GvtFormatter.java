package oracle.datastudio.graphviz.gvt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import oracle.datastudio.graphviz.gvt.json.ResultGraph;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;
import oracle.pgx.graphviz.library.VisualResultSet;

/**
 * Writes a result set as the JSON envelope {schema, name, resultSetId, table, graph}: NETWORK with
 * the graph of a VisualResultSet, TABLE without it.
 */
public class GvtFormatter {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * The entry "includeTable" set to false leaves the table out.
   */
  public Result format(EnhancedResultSet resultSet, Map<String, Object> properties) throws JsonProcessingException {
    Map<String, Object> envelope = new LinkedHashMap<>();
    envelope.put("schema", resultSet.getSchema());
    envelope.put("name", resultSet.getGraphName());
    envelope.put("resultSetId", UUID.randomUUID().toString());
    List<List<Object>> rows = resultSet.getTableRows();
    if (!Boolean.FALSE.equals(properties.get("includeTable"))) {
      StringBuilder table = new StringBuilder(String.join("\t", resultSet.getHeader()));
      for (List<Object> row : rows) {
        table.append('\n').append(row.stream().map(GvtFormatter::toStringValue).collect(Collectors.joining("\t")));
      }
      envelope.put("table", table.toString());
    }
    if (!(resultSet instanceof VisualResultSet visualResultSet)) {
      return new Result(ResultType.TABLE, MAPPER.writeValueAsString(envelope));
    }
    ResultGraph graph = new ResultGraph();
    graph.vertices = visualResultSet.getVertices();
    graph.edges = visualResultSet.getEdges();
    graph.numResults = (long) rows.size();
    graph.graphOwner = resultSet.getSchema();
    graph.graphName = resultSet.getGraphName();
    graph.isLastResultSet = true;
    envelope.put("graph", graph);
    return new Result(ResultType.NETWORK, MAPPER.writeValueAsString(envelope));
  }

  /**
   * A table cell as text: null is empty, and tabs and line breaks become spaces so they cannot
   * split cells or rows.
   */
  public static String toStringValue(Object value) {
    return value == null ? "" : value.toString().replaceAll("[\t\r\n]", " ");
  }
}
