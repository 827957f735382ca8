package oracle.pg.rdbms.sqlpgq;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import oracle.pg.rdbms.ExpandQueryBuilderUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExpandQueryBuilder {

  private static final Logger LOG = LoggerFactory.getLogger(SqlExpandQueryBuilder.class);

  // e.g. for three hops: (x)->{,2} (y) -[e]-> (z)
  private final static String BASE_PATTERN = "(x)%s -[e]-> (z)";
  private final static String BASE_QUERY = "SELECT * FROM GRAPH_TABLE ( %s MATCH %s %s COLUMNS (%s)"
      + ")";

  private static String getPattern(int hops)
  {
    // For hops 3 this gives "->{,2} (y)", so the pattern becomes "(x)->{,2} (y) -[e]-> (z)". Hops
    // of 1 or less give the plain "(x) -[e]-> (z)".
    String multiHops = hops > 1 ? String.format("->{,%d} (y)", hops - 1) : "";
    return String.format(BASE_PATTERN, multiHops);
  }

  private static String getWhereClause(Statement statement, String[] verticesIds){
    String formattedIds = Arrays.stream(verticesIds)
    .map(vertexId -> {
      try {
        // The driver enquotes each id, so ids never go raw into the SQL. The checked SQLException
        // is rethrown unchecked because the lambda cannot throw it.
        return statement.enquoteLiteral(vertexId);
      } catch (SQLException e) {
        throw new IllegalArgumentException("Could not enquote this literal: "+vertexId, e);
      }
      })
      .collect(Collectors.joining(", "));

    // An id matches when it equals the element table name directly followed by the key value.
    return String.format("WHERE JSON_VALUE(vertex_id(x), '$.ELEM_TABLE') || JSON_QUERY(vertex_id(x), '$.KEY_VALUE' RETURNING VARCHAR2) IN (%s)", formattedIds);
  }

  private static String getColumns(int hops){
    // With several hops, y takes the place of x as the source of the final edge e.
    if (hops > 1){
      return "vertex_id(y) AS id_y, edge_id(e) AS id_e, vertex_id(z) AS id_z";
    }
    return "vertex_id(x) AS id_x, edge_id(e) AS id_e, vertex_id(z) AS id_z";
  }

  /**
   * @param statement                 JDBC statement
   * @param schema                    name of the schema or null
   * @param graphName                 name of the graph
   * @param verticesIds 		          list of vertex ids you want to retrieve neighbours
   * @param hops                      length of path between vertex and its neighbours.
   * @return the query to expand from specified entry vertices
   */
  public static String generateExpandQuery(Statement statement, @Nullable String schema, String graphName, String[] verticesIds, int hops)
  {
    String enquotedName = ExpandQueryBuilderUtils.enquotedGraphName(statement, schema, graphName);
    String matchPattern = getPattern(hops);
    String whereClause = getWhereClause(statement, verticesIds);
    String columns = getColumns(hops);
    String query = String.format(BASE_QUERY, enquotedName, matchPattern, whereClause, columns);
    LOG.info("Generated following query for expand action {}", query);
    return query;
  }
}
