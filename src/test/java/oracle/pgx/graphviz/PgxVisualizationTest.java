/*
 * Starts one engine from a configuration file before any test, opens a session, and shares that
 * session and a single PgxVisualization through static fields. The tests run PGQL queries, expand
 * and smart expand, graph lookup by name, and schema extraction against the graph Social, then
 * compare the JSON they return. Helpers check a Result's type before parsing it and sort element
 * ids, so no assertion depends on the order in which elements come back.
 */
package oracle.pgx.graphviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.SchemaEdge;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.graphviz.driver.PgxGraphSchema;
import oracle.pgx.graphviz.driver.PgxVisualQuery;
import oracle.pgx.graphviz.driver.PgxVisualization;
import oracle.pgx.graphviz.driver.PgxVisualizationUtils;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.StringParameter;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The visualization jobs on the test graph "Social" (src/test/resources/pgx).
 */
class PgxVisualizationTest {
  /**
   * Used both to parse result JSON and to read ExpandTemplate objects from the JSON text built by
   * template.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static PgxSession session;
  private static PgxVisualization visualization;

  @BeforeAll
  static void startEngine() throws Exception {
    // The cast selects the String overload of getInstance for the null first argument.
    ServerInstance instance = Pgx.getInstance((String) null, null);
    // The path is resolved against the working directory, so the tests must run from the project
    // root. The stream is closed once startEngine returns.
    try (FileInputStream config = new FileInputStream("src/test/resources/pgx/engine.json")) {
      instance.startEngine(config);
    }
    session = instance.createSession("test");
    // Built with an empty configuration map.
    visualization = new PgxVisualization(session, new HashMap<>());
  }

  private static JsonNode json(Result result, ResultType type) throws Exception {
    // Checking the type first makes a table-versus-network mix-up fail on the type rather than on
    // missing JSON nodes.
    assertEquals(type, result.getType());
    return MAPPER.readTree(result.getJson());
  }

  /** Sorted ids of the graph's edges, or of its vertices. */
  private static List<String> ids(JsonNode graph, String elements) {
    List<String> ids = new ArrayList<>();
    graph.get(elements).forEach(element -> ids.add(element.get("id").asText()));
    // Sorting is by string, so knows(1) < knows(2) < works_at(1), and the expected lists are
    // written in that order.
    Collections.sort(ids);
    return ids;
  }

  private static JsonNode element(JsonNode graph, String elements, String id) {
    for (JsonNode element : graph.get(elements)) {
      if (element.get("id").asText().equals(id)) {
        return element;
      }
    }
    // Fails the test, naming the id and printing the whole graph.
    throw new AssertionError(id + " missing in " + graph);
  }

  private static List<String> expandedEdges(Result result) throws Exception {
    return ids(json(result, ResultType.NETWORK).get("graph"), "edges");
  }

  @Test
  void queryGivesNetworkOrTable() throws Exception {
    // The visual query finds the session through the id stored under graphviz.driver.session. The
    // graph comes from the graphName option of each call.
    PgxVisualQuery visualQuery = new PgxVisualQuery(Map.of("graphviz.driver.session", session.getId()));
    JsonNode result = json(visualQuery.queryPgql("SELECT e FROM MATCH (a)-[e:knows]-() WHERE a.name = 'Bob'",
        Map.of("graphName", "Social")), ResultType.NETWORK);
    JsonNode graph = result.get("graph");
    assertEquals("Social", result.get("name").asText());
    // Matching Bob without a direction finds the edges at either end. Both endpoints of each edge
    // come back as vertices, even though only e is selected.
    assertEquals(List.of("knows(1)", "knows(2)"), ids(graph, "edges"));
    assertEquals(List.of("person(1)", "person(2)", "person(3)"), ids(graph, "vertices"));
    for (String id : List.of("knows(1)", "knows(2)")) {
      JsonNode edge = element(graph, "edges", id);
      boolean first = id.equals("knows(1)");
      // Source and target keep each edge's stored direction: person(1) to person(2) for knows(1)
      // and person(2) to person(3) for knows(2).
      assertEquals(first ? "person(1)" : "person(2)", edge.get("source").asText());
      assertEquals(first ? "person(2)" : "person(3)", edge.get("target").asText());
      assertEquals("[\"knows\"]", edge.get("labels").toString());
      assertEquals(first ? 2010 : 2015, edge.get("properties").get("since").asInt());
    }
    JsonNode bob = element(graph, "vertices", "person(2)");
    assertEquals("[\"person\"]", bob.get("labels").toString());
    // Properties are compared as JSON text, so the order age, name is part of the check.
    assertEquals("{\"age\":25,\"name\":\"Bob\"}", bob.get("properties").toString());
    // One header line plus one line per edge row gives 3.
    assertEquals(3, result.get("table").asText().split("\n").length);

    result = json(visualQuery.queryPgql("SELECT a.name AS name FROM MATCH (a:person) WHERE a.age > 33",
        Map.of("graphName", "Social")), ResultType.TABLE);
    // Selecting only a property gives TABLE with no graph node.
    assertNull(result.get("graph"));
    // The row order is not fixed, so the pattern accepts Carol and Dave in either order after the
    // header name.
    assertTrue(result.get("table").asText().matches("name\n(Carol\nDave|Dave\nCarol)"));

    // Setting the graph and the bound values here allows queryPgql to be called without options,
    // so both setters must come before that call.
    visualQuery.setPgxGraph(session.getGraph("Social"));
    visualQuery.setParameters(List.of(new StringParameter(1, "Alice")));
    // The ? is bound to Alice, and the directed pattern keeps only her outgoing edges.
    assertEquals(List.of("knows(1)", "works_at(1)"),
        expandedEdges(visualQuery.queryPgql("SELECT e FROM MATCH (a)-[e]->(b) WHERE a.name = ?")));
  }

  @Test
  void expandAroundSelectedVertices() throws Exception {
    // Depth 1 gives person(1)'s own edges, and depth 2 adds knows(2), reached through person(2).
    assertEquals(List.of("knows(1)", "works_at(1)"),
        expandedEdges(visualization.expandGraph("Social", new String[] {"person(1)"}, 1, new DynamicForms())));
    assertEquals(List.of("knows(1)", "knows(2)", "works_at(1)"),
        expandedEdges(visualization.expandGraph("Social", new String[] {"person(1)"}, 2, new DynamicForms())));
    // The overload taking strings reads the ids as a JSON array and the forms as a JSON object.
    assertEquals(List.of("knows(2)", "knows(3)", "works_at(2)", "works_at(3)"),
        expandedEdges(visualization.expandGraph("Social", "[\"company(11)\"]", 2, "{}")));
    // An empty id array, depth 0 and depth 6 are all refused.
    assertThrows(VisualizationException.class,
        () -> visualization.expandGraph("Social", new String[0], 1, new DynamicForms()));
    assertThrows(VisualizationException.class,
        () -> visualization.expandGraph("Social", new String[] {"person(1)"}, 0, new DynamicForms()));
    assertThrows(VisualizationException.class,
        () -> visualization.expandGraph("Social", new String[] {"person(1)"}, 6, new DynamicForms()));
  }

  private static String template(String navigation, String navigationOperator, String destination,
      String destinationOperator) {
    // An empty argument leaves that conditions array empty. Each part carries its own joining
    // operator.
    return String.format("{\"navigation\": {\"conditions\": [%s], \"operator\": \"%s\"},"
        + " \"destination\": {\"conditions\": [%s], \"operator\": \"%s\"}}",
        navigation, navigationOperator, destination, destinationOperator);
  }

  private static String condition(String component, String property, String operator, String value) {
    // Every value is written as a JSON string, numbers such as 40 included.
    return String.format("{\"component\": \"%s\", \"property\": \"%s\", \"operator\": \"%s\", \"value\": \"%s\"}",
        component, property, operator, value);
  }

  private static List<String> smartExpand(String template) throws Exception {
    ExpandTemplate expandTemplate = MAPPER.readValue(template, ExpandTemplate.class);
    // Every smart expand here starts from person(1) with empty forms.
    return expandedEdges(
        visualization.smartExpandGraph("Social", new String[] {"person(1)"}, expandTemplate, new DynamicForms()));
  }

  @Test
  void smartExpandWithTemplate() throws Exception {
    String older = condition("vertex", "age", ">", "40");
    assertEquals(List.of("knows(1)", "knows(2)"), smartExpand(template("", "and", older, "and")));
    // Both destination conditions must hold under and, so only the edge reaching person(2)
    // remains.
    assertEquals(List.of("knows(1)"), smartExpand(template("", "and",
        condition("vertex", "label", "=", "person") + "," + condition("vertex", "id", "=", "person(2)"), "and")));
    // The navigation condition limits the edges to works_at, and the destination condition limits
    // the far end to company vertices.
    assertEquals(List.of("works_at(1)"), smartExpand(template(condition("edge", "label", "=", "works_at"), "and",
        condition("vertex", "label", "=", "company"), "and")));
    // Excluding works_at edges by label leaves only the three knows edges.
    assertEquals(List.of("knows(1)", "knows(2)", "knows(3)"), expandedEdges(visualization.smartExpandGraph("Social",
        "[\"person(1)\"]", template(condition("edge", "label", "!=", "works_at"), "and", "", "and"), "{}")));
  }

  @Test
  void findGraphByReference() throws Exception {
    // The exact name and its upper-case form both find the graph, while the lower-case form is
    // refused.
    assertEquals("Social", PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, "Social").getName());
    assertEquals("Social", PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, "SOCIAL").getName());
    assertThrows(VisualizationException.class, () -> PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, "social"));
    // isGraphLoaded follows the same rule: SOCIAL is found and an unknown name gives false.
    assertTrue(visualization.isGraphLoaded("SOCIAL"));
    assertFalse(visualization.isGraphLoaded("Other"));
  }

  @Test
  void graphSchema() throws Exception {
    PgxGraph graph = session.getGraph("Social");
    GraphSchema schema = PgxGraphSchema.getGraphSchema(graph);
    // Social has two vertex labels and two edge labels.
    assertEquals(2, schema.getVertices().size());
    assertEquals(2, schema.getEdges().size());
    // The person schema is checked as JSON text, which is also the assertion message so a failure
    // shows it. age maps to number and name to string.
    String person = MAPPER.writeValueAsString(schema.getVertices().stream()
        .filter(vertex -> vertex.getLabels().equals(List.of("person"))).findFirst().orElseThrow());
    assertTrue(person.contains("{\"name\":\"age\",\"dataType\":\"number\""), person);
    assertTrue(person.contains("{\"name\":\"name\",\"dataType\":\"string\""), person);
    SchemaEdge worksAt = schema.getEdges().stream()
        .filter(edge -> edge.getLabels().equals(List.of("works_at"))).findFirst().orElseThrow();
    // works_at runs from person to company.
    assertEquals(List.of("person"), worksAt.getSourceVertexLabels());
    assertEquals(List.of("company"), worksAt.getTargetVertexLabels());
  }
}
