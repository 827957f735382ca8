/*
 * Builds the PGQL text for expanding selected vertices by a number of hops. The graph name and
 * each vertex id are enquoted through the JDBC Statement, then slotted into a one-hop or a
 * multi-hop template.
 */
package oracle.pg.rdbms.pgql;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import oracle.pg.rdbms.ExpandQueryBuilderUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgqlExpandQueryBuilder {

  private static final Logger LOG = LoggerFactory.getLogger(PgqlExpandQueryBuilder.class);


  private static final String BASE_PATTERN = "(x) ->{,%d} (y)";

  private static final String ONE_HOP_QUERY = "SELECT e1 FROM MATCH (x) - [e1] -> () ON %s WHERE id(x) IN (%s)";

  private static final String BASE_QUERY = "SELECT e1 FROM MATCH ANY %s ON %s, "
      + "MATCH (y) - [e1] -> () ON %s WHERE id(x) IN (%s)";

  /**
   * Allows up to hops - 1 steps from x to y; for example, hops 3 gives "(x) ->{,2} (y)". The final
   * hop comes from the second MATCH, which takes the outgoing edge e1 of y.
   */
  private static String getPattern(int hops) {
    return String.format(BASE_PATTERN, hops - 1);
  }

  /**
   * Each id is enquoted as a SQL literal and the results are joined with commas; for example, ids
   * a and b give 'a', 'b'. An enquoting failure becomes IllegalArgumentException.
   */
  private static String getFormattedIds(Statement statement, String[] verticesIds) {
    return Arrays.stream(verticesIds).map((p) -> {
      try {
        return statement.enquoteLiteral(p);
      } catch (SQLException e) {
        throw new IllegalArgumentException("Could not enquote this literal: " + p, e);
      }
    }).collect(Collectors.joining(", "));
  }

  public static String generateExpandQuery(
    Statement statement,
    @Nullable String schema,
    String graphName,
    String[] verticesIds,
    int hops)
  {
    String enquotedName = ExpandQueryBuilderUtils.enquotedGraphName(statement, schema, graphName);
    String matchPattern = getPattern(hops);
    String formattedIds = getFormattedIds(statement, verticesIds);
    String query = String.format(ONE_HOP_QUERY, enquotedName, formattedIds);
    // Hops of 1 or less keep the one-hop query, which returns the outgoing edges of the selected
    // vertices.
    if (hops > 1) {
      query = String.format(BASE_QUERY, matchPattern, enquotedName, enquotedName, formattedIds);
    }
    LOG.info("Generated following query for expand action {}", query);
    return query;
  }

}
