/*
 * Exercises the static helpers behind those queries without starting an engine: reachability MATCH
 * clauses, splitting of edge-id lists, typed parameters read from text, and checking and joining
 * of condition operators.
 */
package oracle.pgx.graphviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.PgxVisualizationUtils;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.ConditionOperator;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.PgxPreparedStatementUtils;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.Parameter;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.StringParameter;

import org.junit.jupiter.api.Test;

/**
 * Rules the expand and smart expand queries are built on.
 */
class PgxVisualizationRulesTest {

  @Test
  void reachabilityQueriesAndEdgeArrays() throws Exception {
    // With IdType.LONG, numeric text such as 1 stays bare and other text such as a is quoted.
    // Depth 2 chains two steps, e to x and then e2 to x2.
    assertEquals("MATCH (s)-[e]-(x)-[e2]-(x2) WHERE id(s) IN (1,'a')",
        PgxVisualizationUtils.getReachabilityQueries(new String[] {"1", "a"}, IdType.LONG, 2));
    // IdType.STRING quotes every id, so even 1 becomes '1'. Depth 1 gives a single step.
    assertEquals("MATCH (s)-[e]-(x) WHERE id(s) IN ('1')",
        PgxVisualizationUtils.getReachabilityQueries(new String[] {"1"}, IdType.STRING, 1));
    // Depth 4 is refused, while the depths 1 and 2 above are accepted.
    assertThrows(VisualizationException.class,
        () -> PgxVisualizationUtils.getReachabilityQueries(new String[] {"1"}, IdType.LONG, 4));
    // The result is compared as a set, so neither the repeated 3 nor the order is checked.
    assertEquals(Set.of("3", "5"), Set.of(PgxVisualizationUtils.getEdgesArray("[3, 5, 3]")));
    // Text without brackets comes back unchanged as one element.
    assertEquals(List.of("knows(1)"), Arrays.asList(PgxVisualizationUtils.getEdgesArray("knows(1)")));
  }

  @Test
  void parametersByType() throws Exception {
    Map<PropertyType, Object> values = Map.ofEntries(Map.entry(PropertyType.INTEGER, 4),
        Map.entry(PropertyType.LONG, 4L), Map.entry(PropertyType.FLOAT, 1.5f), Map.entry(PropertyType.DOUBLE, 1.5),
        Map.entry(PropertyType.BOOLEAN, true), Map.entry(PropertyType.STRING, "x"),
        Map.entry(PropertyType.LOCAL_DATE, LocalDate.of(2020, 1, 2)),
        Map.entry(PropertyType.TIME, LocalTime.of(10, 15)),
        Map.entry(PropertyType.TIMESTAMP, LocalDateTime.of(2020, 1, 2, 10, 15)),
        Map.entry(PropertyType.TIME_WITH_TIMEZONE, OffsetTime.parse("10:15+01:00")),
        Map.entry(PropertyType.TIMESTAMP_WITH_TIMEZONE, OffsetDateTime.parse("2020-01-02T10:15+01:00")));
    for (Map.Entry<PropertyType, Object> entry : values.entrySet()) {
      // Each value is written with toString and parsed back by createParameter, so every type must
      // read the form its own toString produces. The same text names the failing type in the
      // assertion message.
      String text = entry.getValue().toString();
      assertEquals(entry.getValue(), Parameter.createParameter(text, entry.getKey(), 1).getValue(), text);
    }
    assertInstanceOf(Point2D.class, Parameter.createParameter("POINT(1 2)", PropertyType.POINT2D, 1).getValue());
    // Text that does not parse as the requested type gives VisualizationException.
    assertThrows(VisualizationException.class, () -> Parameter.createParameter("x", PropertyType.INTEGER, 1));
    // For the IdType overloads, STRING keeps the text, LONG gives the Long 7L and INTEGER gives
    // the Integer 7. assertEquals tells these two boxed values apart.
    assertInstanceOf(StringParameter.class, Parameter.createParameter("7", IdType.STRING, 1));
    assertEquals(7L, Parameter.createParameter("7", IdType.LONG, 1).getValue());
    assertEquals(7, Parameter.createParameter("7", IdType.INTEGER, 1).getValue());
  }

  @Test
  void conditionAndJoiningOperators() {
    // A valid operator comes back unchanged, and == is refused with IllegalArgumentException.
    assertEquals("<=", ConditionOperator.validateOperator("<="));
    assertThrows(IllegalArgumentException.class, () -> ConditionOperator.validateOperator("=="));
    List<StringBuilder> conditions = List.of(new StringBuilder("a"), new StringBuilder("b"));
    // The joining word is matched without regard to case and is written in upper case, with
    // spaces, between the conditions.
    assertEquals("a OR b", PgxPreparedStatementUtils.joiningConditions(conditions, "or"));
    assertEquals("a AND b", PgxPreparedStatementUtils.joiningConditions(conditions, "AND"));
    // An empty list of conditions gives an empty string.
    assertEquals("", PgxPreparedStatementUtils.joiningConditions(List.of(), "and"));
    assertThrows(IllegalArgumentException.class, () -> PgxPreparedStatementUtils.joiningConditions(conditions, "xor"));
  }
}
