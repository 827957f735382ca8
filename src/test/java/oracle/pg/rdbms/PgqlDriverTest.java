/*
 * Integration tests of PgqlDriver and PgqlVisualQuery against an in-memory H2 database in Oracle
 * mode, whose catalog comes from the classpath script standin/catalog.sql. @BeforeAll creates
 * tables and rows, then two property graphs: BANK in the default schema and ROADMAP through a data
 * source whose default schema is HR. Every call passes a map holding the JdbcDataSource under
 * DATASOURCE_ATTRIBUTE. The tests cover DDL, query results rendered as network or table JSON,
 * graph listing, description, expansion, schema and version. The database outlives its
 * connections, so graphs and rows made by one test remain visible to the later ones.
 */
package oracle.pg.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.NotSupportedException;

import oracle.gvt.models.DatabaseGraphInformation;
import oracle.gvt.models.GraphOwnerAndName;
import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.PropertySchema;
import oracle.gvt.models.ResultNetwork;
import oracle.gvt.models.ResultType;
import oracle.gvt.models.SchemaEdge;
import oracle.pg.rdbms.pgql.PgqlDriver;
import oracle.pg.rdbms.pgql.PgqlVisualQuery;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.driver.GraphName;
import oracle.pgx.graphviz.driver.Property;
import oracle.pgx.graphviz.formatter.Result;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Graph BANK: accounts 1..4 (label ACCOUNT) and transfers 10: 1->2, 11: 2->3, 12: 3->4 (label TRANSFER,
 * column AMT as AMOUNT). Graph HR.ROADMAP: city 1.
 */
class PgqlDriverTest {
  /**
   * Parses the JSON strings returned inside Result and ResultNetwork payloads.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static JdbcDataSource dataSource;
  private static PgqlDriver driver;
  private static Map<String, Object> hr;

  /**
   * Builds a new mutable map on each call, so a callee cannot change another test's map.
   */
  static Map<String, Object> properties() {
    Map<String, Object> properties = new HashMap<>();
    properties.put(RdbmsDriver.DATASOURCE_ATTRIBUTE, dataSource);
    return properties;
  }

  /**
   * The name selects the in-memory database and may carry settings such as ";SCHEMA=HR".
   * DB_CLOSE_DELAY=-1 keeps the data after the last connection closes, and INIT runs the catalog
   * script whenever a connection opens.
   */
  static JdbcDataSource dataSource(String name, String... statements) throws Exception {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:" + name
        + ";MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:standin/catalog.sql'");
    try (Connection conn = dataSource.getConnection(); Statement statement = conn.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
    return dataSource;
  }

  @BeforeAll
  static void createBank() throws Exception {
    dataSource = dataSource("rdbms_bank",
        "CREATE TABLE ACCOUNTS (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20) NOT NULL, BALANCE NUMBER(12))",
        "CREATE TABLE TRANSFERS (TID NUMBER(10) PRIMARY KEY, SRC NUMBER(10), DST NUMBER(10), AMT NUMBER(8) NOT NULL)",
        "CREATE TABLE CITIES (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30))",
        "CREATE SCHEMA HR", "CREATE TABLE HR.CITIES (ID NUMBER(10) PRIMARY KEY)", "INSERT INTO HR.CITIES VALUES (1)",
        "INSERT INTO ACCOUNTS VALUES (1, 'a', 100), (2, 'b', 200), (3, 'c', NULL), (4, 'd', 50)",
        "INSERT INTO TRANSFERS VALUES (10, 1, 2, 5), (11, 2, 3, 6), (12, 3, 4, 7)");
    driver = new PgqlDriver(properties());
    driver.create("create property graph bank vertex tables (accounts key (id) label account properties (id, name, balance)) "
        + "edge tables (transfers key (tid) source key (src) references accounts destination key (dst) references accounts "
        + "label transfer properties (tid, src, dst, amt as amount))", properties());
    // Same rdbms_bank database, but with HR as default schema, so the unqualified ROADMAP graph is
    // created in HR.
    hr = Map.of(RdbmsDriver.DATASOURCE_ATTRIBUTE, dataSource("rdbms_bank;SCHEMA=HR"));
    driver.create("create property graph roadmap vertex tables (cities key (id))", hr);
  }

  @Test
  void dropsASchemaQualifiedGraphAfterReadingTheWholeStatement() throws Exception {
    // TOWNS lands in HR. The drop with a trailing "X" must fail as a whole and leave the graph,
    // and the qualified name then drops it from a default-schema connection.
    driver.create("CREATE PROPERTY GRAPH TOWNS VERTEX TABLES (CITIES KEY (ID))", hr);
    assertThrows(PgqlException.class, () -> driver.drop("DROP PROPERTY GRAPH TOWNS X", hr));
    assertTrue(driver.getGraphs(properties()).contains(new GraphName("HR", "TOWNS")));
    driver.drop("DROP PROPERTY GRAPH HR.TOWNS", properties());
    assertFalse(driver.getGraphs(properties()).contains(new GraphName("HR", "TOWNS")));
  }

  @Test
  void smartExpandIsRefusedWithItsOwnMessage() {
    // The refusal is a NotSupportedException whose message starts with the name of the action.
    assertTrue(assertThrows(NotSupportedException.class, () -> driver.smartExpandGraph(null, "BANK", new String[0],
        null, null, properties())).getMessage().startsWith("Smart expand graph action"));
  }

  @Test
  void resultOfAGraphOfAnotherSchemaNamesThatSchema() throws Exception {
    // The graph is named with its schema from a default-schema connection; the result JSON must
    // report HR as both schema and graph owner.
    JsonNode result = MAPPER.readTree(new PgqlVisualQuery(properties())
        .visualizeQuery("SELECT c FROM MATCH (c) ON HR.ROADMAP", Map.of()).getJson());
    assertEquals("HR", result.get("schema").asText());
    assertEquals("HR", result.get("graph").get("graphOwner").asText());
  }

  @Test
  void createModifyAndDropThroughVisualQuery() throws Exception {
    PgqlVisualQuery visualQuery = new PgqlVisualQuery(properties());
    // Through visualizeQuery, DDL returns a plain message as its payload instead of JSON.
    Result created = visualQuery.visualizeQuery("CREATE PROPERTY GRAPH CITYMAP VERTEX TABLES (CITIES KEY (ID))", Map.of());
    assertEquals("Graph successfully created", created.getJson());
    // The insert writes through to the CITIES table, checked below with plain SQL.
    Result modified = visualQuery.visualizeQuery(
        "INSERT INTO CITYMAP VERTEX c LABELS (CITIES) PROPERTIES (c.ID = 7, c.NAME = 'Oslo')", Map.of());
    assertEquals(oracle.pgx.graphviz.formatter.ResultType.TEXT, modified.getType());
    assertEquals("Success: 1 row(s) affected", modified.getJson());
    try (Connection conn = dataSource.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT NAME FROM CITIES WHERE ID = 7")) {
      assertTrue(rs.next());
      assertEquals("Oslo", rs.getString(1));
    }
    assertTrue(driver.getGraphs(properties()).contains(new GraphName("PUBLIC", "CITYMAP")));
    assertEquals("Graph successfully dropped",
        visualQuery.visualizeQuery("DROP PROPERTY GRAPH CITYMAP", Map.of()).getJson());
    assertFalse(driver.getGraphs(properties()).contains(new GraphName("PUBLIC", "CITYMAP")));
  }

  @Test
  void visualizeQueryGivesNetworkForEdgesAndTableOtherwise() throws Exception {
    PgqlVisualQuery visualQuery = new PgqlVisualQuery(properties());
    // From account 1 only edge 10 (1->2) matches, so one edge and two vertices. Ids are
    // TABLE(key), and column AMT appears as AMOUNT with value 5.
    Result network = visualQuery.visualizeQuery("SELECT a, t, b FROM MATCH (a)-[t]->(b) ON BANK WHERE a.ID = 1",
        Map.of("graphName", "BANK"));
    assertEquals(oracle.pgx.graphviz.formatter.ResultType.NETWORK, network.getType());
    JsonNode graph = MAPPER.readTree(network.getJson()).get("graph");
    JsonNode edge = graph.get("edges").get(0);
    assertEquals(1, graph.get("edges").size());
    assertEquals("TRANSFERS(10)", edge.get("id").asText());
    assertEquals("ACCOUNTS(1)", edge.get("source").asText());
    assertEquals("ACCOUNTS(2)", edge.get("target").asText());
    assertEquals(5, edge.get("properties").get("AMOUNT").asInt());
    assertEquals(2, graph.get("vertices").size());

    // No vertex or edge is projected, so the result is a TABLE whose text ends with account 2's
    // name "b".
    Result table = visualQuery.visualizeQuery("SELECT a.NAME FROM MATCH (a) ON BANK WHERE a.ID = 2", Map.of());
    assertEquals(oracle.pgx.graphviz.formatter.ResultType.TABLE, table.getType());
    JsonNode envelope = MAPPER.readTree(table.getJson());
    assertFalse(envelope.has("graph"));
    assertTrue(envelope.get("table").asText().endsWith("\nb"));
  }

  @Test
  void listsGraphsWithOwner() throws Exception {
    assertTrue(driver.getGraphs(properties()).contains(new GraphName("PUBLIC", "BANK")));
    // The list entry for BANK carries its schema and the DATABASE state.
    GraphOwnerAndName bank = driver.getGraphsList(properties()).getGraphs().stream()
        .filter(g -> g.getName().equals("BANK")).findFirst().orElseThrow();
    assertEquals("PUBLIC", bank.getSchema());
    assertEquals(oracle.gvt.models.GraphState.DATABASE, bank.getState());
  }

  @Test
  void describesGraphAndRejectsUnknownOne() throws Exception {
    // Labels and properties come back in upper case, although the DDL in createBank wrote them in
    // lower case.
    GraphInformation information = driver.getGraph(null, "BANK", properties());
    assertEquals(Set.of("ACCOUNT"), information.getVertexLabels());
    assertEquals(Set.of("TRANSFER"), information.getEdgeLabels());
    assertEquals(Set.of("ID", "NAME", "BALANCE"),
        information.getVertexProperties().stream().map(Property::getName).collect(Collectors.toSet()));

    // getGraphInformation takes the graph name before the schema, e.g. ("BANK", "PUBLIC").
    DatabaseGraphInformation models = (DatabaseGraphInformation) driver.getGraphInformation("BANK", "PUBLIC", properties());
    assertEquals("PUBLIC", models.getSchema());
    assertEquals(List.of("TRANSFER"), models.getEdgeLabels());
    assertEquals(Set.of("TID", "SRC", "DST", "AMOUNT"), Set.copyOf(models.getEdgeProperties()));

    // An unknown graph gives NoSuchElementException from both lookups.
    assertThrows(NoSuchElementException.class, () -> driver.getGraph(null, "NOPE", properties()));
    assertThrows(NoSuchElementException.class, () -> driver.getGraphInformation("NOPE", null, properties()));
  }

  @Test
  void expandsOneAndTwoHops() throws Exception {
    // From ACCOUNTS(1), one hop reaches edge 10 only; two hops add edge 11 (2->3) but never reach
    // edge 12 (3->4).
    ResultNetwork oneHop = driver.expandGraph(null, "BANK", new String[] {"ACCOUNTS(1)"}, 1, null, properties());
    assertEquals(ResultType.GRAPH_ONLY, oneHop.getResultType());
    assertEquals(Set.of("TRANSFERS(10)"), edgeIds(oneHop));
    ResultNetwork twoHops = driver.expandGraph(null, "BANK", new String[] {"ACCOUNTS(1)"}, 2, null, properties());
    assertEquals(Set.of("TRANSFERS(10)", "TRANSFERS(11)"), edgeIds(twoHops));
  }

  private static Set<String> edgeIds(ResultNetwork network) {
    return network.getGraph().getEdges().stream().map(e -> e.getId()).collect(Collectors.toSet());
  }

  @Test
  void graphSchemaHasTypesLimitsMandatoryFlagsAndEndpoints() throws Exception {
    // NAME VARCHAR2(20) NOT NULL maps to string with limits [20] and mandatory; the nullable
    // BALANCE NUMBER(12) maps to number and is not mandatory.
    GraphSchema schema = driver.getGraphSchema(null, "BANK", properties());
    assertEquals(List.of("ACCOUNT"), schema.getVertices().get(0).getLabels());
    Map<String, PropertySchema> vertexProperties = schema.getVertices().get(0).getProperties().stream()
        .collect(Collectors.toMap(PropertySchema::getName, p -> p));
    assertEquals("string", vertexProperties.get("NAME").getDataType());
    assertEquals(List.of(20), vertexProperties.get("NAME").getLimits());
    assertTrue(vertexProperties.get("NAME").getMandatory());
    assertEquals("number", vertexProperties.get("BALANCE").getDataType());
    assertFalse(vertexProperties.get("BALANCE").getMandatory());
    SchemaEdge edge = schema.getEdges().get(0);
    assertEquals(List.of("TRANSFER"), edge.getLabels());
    assertEquals(List.of("ACCOUNT"), edge.getSourceVertexLabels());
    assertEquals(List.of("ACCOUNT"), edge.getTargetVertexLabels());
    assertEquals(Set.of("TID", "SRC", "DST", "AMOUNT"),
        edge.getProperties().stream().map(PropertySchema::getName).collect(Collectors.toSet()));
  }

  @Test
  void versionIsMajorDotMinor() throws Exception {
    // The version must be two dot-separated numbers, e.g. "2.1".
    assertTrue(driver.getVersion(properties()).matches("\\d+\\.\\d+"));
  }

  @Test
  void connectionsNeedADataSource() {
    // A null map, an empty map and a URL string in place of a DataSource object are all rejected
    // with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> driver.getVersion(null));
    assertThrows(IllegalArgumentException.class, () -> driver.getVersion(Map.of()));
    assertThrows(IllegalArgumentException.class,
        () -> driver.getVersion(Map.of(RdbmsDriver.DATASOURCE_ATTRIBUTE, "jdbc:h2:mem:rdbms_bank")));
  }
}
