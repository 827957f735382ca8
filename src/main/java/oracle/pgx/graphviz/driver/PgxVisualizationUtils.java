/*
 * Builds PGQL query text for graph visualization and runs it through a PGX session or a
 * PgxVisualQuery. The condition and id helpers turn user values into PGQL literals through format,
 * joiningIds and escapeLiteral, which double single quotes so values stay inside their quotes.
 * Those pieces feed the WHERE and MATCH clauses of expand and reachability queries. Result helpers
 * pull distinct edge ids out of a result set's first column, splitting bracketed list strings.
 * Graph lookup searches the private namespace before the public one, and every member is static,
 * sharing the precompiled patterns and the mapper.
 */
package oracle.pgx.graphviz.driver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.gvt.models.ExpandCondition;
import oracle.gvt.models.ExpandConditions;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.Namespace;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxResult;
import oracle.pgx.api.PgxSession;
import oracle.pgx.common.auth.AuthorizationException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.PartitionedGraphConfig;
import oracle.pgx.graphviz.driver.exception.VisualQueryException;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.ConditionOperator;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.Parameter;
import oracle.pgx.graphviz.formatter.Result;

import org.apache.commons.lang3.math.NumberUtils;

public class PgxVisualizationUtils {

  protected static final Pattern escapePattern = Pattern.compile("'");
  /**
   * Matches a whole string wrapped in square brackets with at least one character inside, which is
   * how getEdgesArray recognises a list value.
   */
  protected static final Pattern arrayPattern = Pattern.compile("^\\[(.+)\\]$");
  /**
   * Separator for list strings: an opening bracket, a closing bracket or a comma, each with at
   * most one space on either side.
   */
  protected static final Pattern edgesArrayPattern = Pattern.compile("(\\s?(\\[|\\]|,)\\s?)");
  /**
   * A value of the form this.<word> is treated by format as a property reference instead of a
   * literal.
   */
  protected static final Pattern formatPattern = Pattern.compile("^this\\.\\w+");
  protected static final Pattern replaceFormatPattern = Pattern.compile("^this\\.");

  /**
   * Configured to ignore JSON properties it does not know instead of failing on them.
   */
  protected static final ObjectMapper MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * Maps each expand condition to a PGQL predicate on the vertex variable (namespace + "v") or,
   * for any other component, the edge variable (namespace + "e"), then joins them with the
   * conditions' AND/OR operator; for example namespace "n" with a vertex condition id != 5 and
   * LONG ids gives id( nv ) <> 5.
   */
  @Deprecated
  public static String getSmartExpandPgqlWhereClause(
      String namespace,
      ExpandConditions expandConditions,
      IdType idType
  ) {
    List<ExpandCondition> conditions = expandConditions.getConditions();

    List<String> mappedConditions = new ArrayList<>();
    for (ExpandCondition condition : conditions) {
      StringBuilder resultingString = new StringBuilder();
      String name;
      name = condition.getComponent().equals("vertex") ? namespace + "v" : namespace + "e";
      final String conditionOperator = ConditionOperator.validateOperator(condition.getOperator());
      // PGQL spells inequality <>, so != is rewritten here; only the id branch uses this rewritten
      // form.
      final String operator = conditionOperator.equals("!=") ? "<>" : conditionOperator;

      // Id values are forced into quotes only for vertices in a graph with STRING ids; other ids
      // are still quoted by format when they do not parse as numbers.
      boolean isString = (condition.getComponent().equals("vertex")
          && idType.equals(IdType.STRING));

      if (condition.getProperty().equals("id")) {
        resultingString.append(String.format("id( %s ) %s %s", name, operator, format(condition.getValue(), isString)));
      } else if (condition.getProperty().equals("label")) {
        // Only != adds the not prefix; any other validated operator yields a plain has_label test,
        // e.g. not has_label(nv, 'Person').
        resultingString.append(conditionOperator.equals("!=") ? "not " : "");
        resultingString
            .append("has_label(").append(name)
            .append(", ").append(format(condition.getValue(), isString)).append(")");
      } else {
        // For ordinary properties the quoting choice ignores the id type: a value that parses as a
        // number, such as 42 or 3.5, is written bare, and anything else is quoted.
        isString = !NumberUtils.isParsable(condition.getValue());
        resultingString.append(name);
        // The property name is wrapped in double quotes with inner double quotes doubled, so a"b
        // becomes "a""b"; the validated operator is appended as is, without the <> rewrite.
        resultingString.append(String.format(".\"%s\" ", condition.getProperty().replaceAll("\"", "\"\"")));
        resultingString.append(conditionOperator);
        resultingString.append(" ");
        resultingString.append(format(condition.getValue(), isString));
      }
      mappedConditions.add(resultingString.toString());
    }
    return joiningConditions(mappedConditions, expandConditions.getOperator());
  }

  /**
   * Turns a user value into PGQL text: this.age becomes the property access s.age; a value that
   * must be a string or does not parse as a number is single-quoted with its quotes doubled
   * (O'Neil gives 'O''Neil'); a number such as 10 is returned unchanged.
   */
  public static String format(String value, boolean isString) {
    if (formatPattern.matcher(value).matches()) {
      return replaceFormatPattern.matcher(value).replaceAll("s.");
    } else if (isString || !NumberUtils.isParsable(value)) {
      return String.format("'%s'", escapeLiteral(value));
    }
    return value;
  }

  /**
   * Builds an IN predicate on the id of the given variable, e.g. entity s with LONG ids {"1","2"}
   * gives id(s) IN (1,2).
   */
  public static String getExpandSourceCondition(
      String entity, String[] ids, IdType idType) {
    return String.format("id(%s) IN (%s)", entity, joiningIds(ids, idType));
  }

  /**
   * Returns only the parenthesised id list, which getReachabilityQueries prefixes with its own IN;
   * an empty array yields ().
   */
  public static String getExpandSourceCondition(String[] ids, IdType idType) {
    return String.format("(%s)", joiningIds(ids, idType));
  }

  /**
   * With STRING ids every id is quoted; with other id types only ids that do not parse as numbers
   * are, so {"1","a'b"} gives 1,'a''b'.
   */
  private static String joiningIds(String[] ids, IdType idType) {
    Stream<String> idStream = Stream.of(ids);
    if (idType == IdType.STRING) {
      idStream = idStream.map(id -> "'" + escapeLiteral(id) + "'");
    } else {
      idStream = idStream.map(id -> NumberUtils.isParsable(id) ? id : "'" + escapeLiteral(id) + "'");
    }
    return idStream.collect(Collectors.joining(","));
  }

  private static String joiningConditions(
      List<String> conditions,
      String operator
  ) {
    String join = "";
    // The operator is matched case-insensitively, and anything but AND or OR throws
    // IllegalArgumentException; an empty condition list joins to the empty string.
    switch (operator.toUpperCase()) {
      case "AND" -> join = " AND ";
      case "OR" -> join = " OR ";
      default -> throw new IllegalArgumentException("The condition operator is not well defined");
    }
    return conditions.stream()
        .collect(Collectors.joining(join));
  }

  /**
   * Hops outside 1 to 3 are rejected. With hops 2 and numeric ids
   * {"1","2"} the result is MATCH (s)-[e]-(x)-[e2]-(x2) WHERE id(s) IN (1,2).
   */
  public static String getReachabilityQueries(String[] ids, IdType idType, int hops)
      throws VisualizationException {

    if (hops < 1 || hops > 3) {
      throw new VisualizationException("Number of hops must be strictly positive and less than 3");
    }

    StringBuilder sb = new StringBuilder();

    sb.append("MATCH ");

    if (hops >= 1) {
      sb.append("(s)-[e]-(x)");
    }

    if (hops >= 2) {
      sb.append("-[e2]-(x2)");
    }

    if (hops == 3) {
      sb.append("-[e3]-(x3)");
    }

    sb.append(" WHERE id(s) IN ");
    sb.append(getExpandSourceCondition(ids, idType));

    return sb.toString();
  }

  /**
   * Collects the distinct edge ids found in the first column of every row, skipping null cells and
   * splitting list-valued cells with getEdgesArray; the set discards order, so the array order
   * need not follow the row order.
   */
  public static String[] getEdgesIds(PgqlResultSet edgesResultSet) throws VisualizationException {
    Set<String> edgeIds = new HashSet<>();

    for (PgxResult result : edgesResultSet) {
      Object resultObject;

      try {
        resultObject = result.getObject(1);
      } catch (PgqlException e) {
        throw new VisualizationException(e);
      }

      if (resultObject != null) {
        for (String edgeId : getEdgesArray(resultObject.toString())) {
          edgeIds.add(edgeId);
        }
      }
    }

    return edgeIds.toArray(new String[edgeIds.size()]);
  }

  /**
   * A bracketed list string such as [7, 9] is split into its distinct elements; any other string
   * comes back unchanged as a one-element array.
   */
  public static String[] getEdgesArray(String resultString) {
    Set<String> items = new HashSet<>();

    if (arrayPattern.matcher(resultString).matches()) {
      String[] array = edgesArrayPattern.split(resultString);
      // Splitting [7, 9] gives "", "7", "9": the leading bracket produces an empty first element,
      // so the loop starts at index 1, and empty pieces between adjacent separators are skipped.
      for (int i = 1; i < array.length; i++) {
        String edgeId = array[i];
        if (!edgeId.isEmpty()) {
          items.add(array[i]);
        }
      }

      return items.toArray(new String[items.size()]);
    }
    return new String[] { resultString };
  }

  /**
   * Inserts one blank vertex per hop above one: hops 1 or less gives (s)-[e]-(), and hops 3 gives
   * (s)-()-()-[e]-().
   */
  public static String getExpandMatchClause(int hops) {
    String repeatedHops = "";
    for (; hops > 1; hops--) {
      repeatedHops = String.format("%s()-", repeatedHops);
    }
    return String.format("(s)-%s[e]-()", repeatedHops);
  }

  @Deprecated()
  public static String[] queryEdgeIds(PgxSession session, String edgesQuery)
      throws VisualizationException {
    // Try-with-resources closes the result set once the ids have been copied out.
    try (PgqlResultSet edgesResultSet = session.queryPgql(edgesQuery)) {
      return getEdgesIds(edgesResultSet);
    } catch (ExecutionException | InterruptedException e) {
      throw new VisualizationException(String.format("Failed query '%s'", edgesQuery), e);
    }
  }

  /**
   * Resolves a graph name by searching the session's private graphs before its public ones, trying
   * an exact name match first in each namespace.
   */
  public static PgxGraph getGraphFromPgqlGraphRef(PgxSession session, String pgqlGraphRef)
      throws VisualizationException {
    Namespace[] namespaceOrder = {Namespace.PRIVATE, Namespace.PUBLIC};
    // A reference written all in upper case, like MYGRAPH, may also match a graph whose name
    // upper-cases to it, such as myGraph; references in mixed case must match exactly.
    boolean matchCaseInsensitive = pgqlGraphRef.equals(pgqlGraphRef.toUpperCase());
    try {
      for (Namespace namespace : namespaceOrder) {
        List<String> graphNamesInNamespace = session.getGraphs(namespace);
        if (graphNamesInNamespace.contains(pgqlGraphRef)) {
          return session.getGraph(namespace, pgqlGraphRef);
        }
        if (matchCaseInsensitive) {
          for (String graphName : graphNamesInNamespace) {
            if (graphName.toUpperCase().equals(pgqlGraphRef)) {
              return session.getGraph(namespace, graphName);
            }
          }
        }
      }
    } catch (ExecutionException | InterruptedException e) {
      if (Objects.nonNull(e) && Objects.nonNull(e.getCause())) {
        Exception cause = (Exception) e.getCause();
        if (cause.getClass() == AuthorizationException.class) {
          throw new VisualizationException(e);
        }
      }
      throw new VisualizationException(e);
    }
    // Reached only when neither namespace holds a matching name; the message carries the session
    // id.
    throw new VisualizationException(
        String.format("Could not find Graph '%s' in session %s", pgqlGraphRef, session.getId()));
  }

  @Deprecated
  public static Result queryPgql(PgxVisualQuery visualQuery, String query)
      throws VisualizationException {
    try {
      return visualQuery.visualizeQuery(query);
    } catch (Exception e) {
      throw new VisualizationException(String.format("Failed query '%s'", query), e);
    }
  }

  /**
   * Stores the graph and parameters on the visual query before running it, so they apply to this
   * query and stay set on that object afterwards; an empty property map is passed, and only
   * VisualQueryException is wrapped while other exceptions propagate.
   */
  public static Result queryPgql(
      PgxVisualQuery visualQuery, PgxGraph graph, String query, List<Parameter<?>> parameters)
      throws VisualizationException {
    try {
      visualQuery.setPgxGraph(graph);
      visualQuery.setParameters(parameters);
      HashMap<String, Object> queryProps = new HashMap<>();
      return visualQuery.visualizeQuery(query, queryProps);
    } catch (VisualQueryException e) {
      throw new VisualizationException(
          String.format("Failed to execute the pgx prepared statement query: '%s'", query), e);
    }
  }

  private static String escapeLiteral(String value) {
    return escapePattern.matcher(value).replaceAll("''");
  }

  /**
   * True only for a partitioned graph config that names a source (both source name and type) or a
   * PG view, and also has queries or prepared queries; every other config gives false.
   */
  public static boolean isOffloadedSubgraph(PgxGraph graph) {
    GraphConfig config = graph.getConfig();
    if (!(config instanceof PartitionedGraphConfig partitionedConfig)) {
      return false;
    }
    return (
      ((partitionedConfig.getSourceName() != null
            && partitionedConfig.getSourceType() != null)
          || partitionedConfig.getPgViewName() != null)
      && (partitionedConfig.getQueries() != null
          || partitionedConfig.getPreparedQueries() != null)
    );
  }
}
