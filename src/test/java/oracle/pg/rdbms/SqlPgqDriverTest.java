/*
 * Tests for SqlPgqDriver, the SQL and PGQL expand query builders, the cursor wrapper and
 * SqlPgqVisualQuery against a separate H2 database. The graph is not created by DDL: its
 * description is inserted as rows into the dictionary tables from the catalog script, and the
 * driver reads SG from them. The OG rows reuse SG's element and label names, so the exact label
 * and property lists asserted for SG show that lookups keep to one graph. Query builders are
 * checked by comparing the generated SQL text exactly.
 */
package oracle.pg.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.gvt.models.DatabaseGraphInformation;
import oracle.pg.rdbms.pgql.PgqlExpandQueryBuilder;
import oracle.pg.rdbms.sqlpgq.SqlCursorWrapper;
import oracle.pg.rdbms.sqlpgq.SqlExpandQueryBuilder;
import oracle.pg.rdbms.sqlpgq.SqlPgqDriver;
import oracle.pg.rdbms.sqlpgq.SqlPgqVisualQuery;
import oracle.pgx.graphviz.driver.exception.GetGraphInformationException;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SQL property graph SG, described by dictionary rows: element ACCOUNTS (label ACCOUNT: ID, NAME)
 * and TRANSFERS (label TRANSFER: AMOUNT); graph OG reuses those element and label names.
 */
class SqlPgqDriverTest {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static JdbcDataSource dataSource;
  private static SqlPgqDriver driver;

  /**
   * Extra arguments are alternating key and value pairs added after the data source, e.g.
   * ("includeNetwork", true).
   */
  private static Map<String, Object> properties(Object... entries) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(RdbmsDriver.DATASOURCE_ATTRIBUTE, dataSource);
    for (int i = 0; i < entries.length; i += 2) {
      properties.put((String) entries[i], entries[i + 1]);
    }
    return properties;
  }

  @BeforeAll
  static void fill() throws Exception {
    // Only ACCOUNTS exists as a table; TRANSFERS appears in the dictionary rows alone.
    dataSource = PgqlDriverTest.dataSource("rdbms_sqlpgq",
        "CREATE TABLE ACCOUNTS (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20))",
        "INSERT INTO ACCOUNTS VALUES (1, 'a'), (2, 'b'), (3, 'c')",
        "INSERT INTO ALL_PROPERTY_GRAPHS VALUES ('PUBLIC', 'SG')",
        "INSERT INTO ALL_PG_ELEMENTS VALUES ('PUBLIC', 'SG', 'ACCOUNTS', 'VERTEX', 'PUBLIC', 'ACCOUNTS'), "
            + "('PUBLIC', 'SG', 'TRANSFERS', 'EDGE', 'PUBLIC', 'TRANSFERS'), "
            + "('PUBLIC', 'OG', 'TRANSFERS', 'VERTEX', 'PUBLIC', 'TRANSFERS')",
        "INSERT INTO ALL_PG_ELEMENT_LABELS VALUES ('PUBLIC', 'SG', 'ACCOUNTS', 'ACCOUNT'), "
            + "('PUBLIC', 'SG', 'TRANSFERS', 'TRANSFER'), ('PUBLIC', 'OG', 'TRANSFERS', 'ACCOUNT')",
        "INSERT INTO ALL_PG_LABEL_PROPERTIES VALUES ('PUBLIC', 'SG', 'ACCOUNT', 'ID'), ('PUBLIC', 'SG', 'ACCOUNT', 'NAME'), "
            + "('PUBLIC', 'SG', 'TRANSFER', 'AMOUNT'), ('PUBLIC', 'OG', 'ACCOUNT', 'BALANCE')");
    driver = new SqlPgqDriver(properties());
  }

  @Test
  void graphInformationComesFromTheDictionary() throws Exception {
    // With a null schema, SG is found in PUBLIC; OG's BALANCE property and its vertex TRANSFERS
    // must not appear.
    DatabaseGraphInformation information = (DatabaseGraphInformation) driver.getGraphInformation("SG", null, properties());
    assertEquals("PUBLIC", information.getSchema());
    assertEquals(List.of("ACCOUNT"), information.getVertexLabels());
    assertEquals(List.of("TRANSFER"), information.getEdgeLabels());
    // The vertex properties are sorted first, so the assertion does not depend on their order.
    assertEquals(List.of("ID", "NAME"), information.getVertexProperties().stream().sorted().toList());
    assertEquals(List.of("AMOUNT"), information.getEdgeProperties());
    // Here an unknown graph raises GetGraphInformationException.
    assertThrows(GetGraphInformationException.class, () -> driver.getGraphInformation("NOPE", null, properties()));
  }

  @Test
  void expandQueriesForOneAndSeveralHops() throws Exception {
    try (Connection conn = dataSource.getConnection(); Statement statement = conn.createStatement()) {
      // A vertex's element table joined with its key JSON is compared with the given ids, e.g.
      // ACCOUNTS and {"ID":1} give ACCOUNTS{"ID":1}.
      String where = "WHERE JSON_VALUE(vertex_id(x), '$.ELEM_TABLE') || "
          + "JSON_QUERY(vertex_id(x), '$.KEY_VALUE' RETURNING VARCHAR2) IN ";
      // For one hop the pattern is a single edge x to z; an unqualified graph name is quoted
      // alone.
      assertEquals("SELECT * FROM GRAPH_TABLE ( \"SG\" MATCH (x) -[e]-> (z) " + where + "('ACCOUNTS{\"ID\":1}') "
              + "COLUMNS (vertex_id(x) AS id_x, edge_id(e) AS id_e, vertex_id(z) AS id_z))",
          SqlExpandQueryBuilder.generateExpandQuery(statement, null, "SG", new String[] {"ACCOUNTS{\"ID\":1}"}, 1));
      // For 3 hops, the prefix (x)->{,2} (y) allows up to 2 hops before the final edge, so the
      // reported start of the edge is y; schema and name are quoted separately.
      assertEquals("SELECT * FROM GRAPH_TABLE ( \"HR\".\"SG\" MATCH (x)->{,2} (y) -[e]-> (z) " + where + "('a', 'b') "
              + "COLUMNS (vertex_id(y) AS id_y, edge_id(e) AS id_e, vertex_id(z) AS id_z))",
          SqlExpandQueryBuilder.generateExpandQuery(statement, "HR", "SG", new String[] {"a", "b"}, 3));
    }
  }

  @Test
  void enquotingKeepsCaseAndDoublesQuotes() throws Exception {
    try (Connection conn = dataSource.getConnection(); Statement statement = conn.createStatement()) {
      // Case is kept ("hr" stays lower case) and an embedded double quote is doubled.
      assertEquals("\"my\"\"g\"", ExpandQueryBuilderUtils.enquotedGraphName(statement, null, "my\"g"));
      assertEquals("\"hr\".\"G\"", ExpandQueryBuilderUtils.enquotedGraphName(statement, "hr", "G"));
      // The PGQL builder doubles single quotes inside ids, so it's becomes 'it''s'.
      assertTrue(PgqlExpandQueryBuilder.generateExpandQuery(statement, null, "G", new String[] {"it's"}, 1)
          .endsWith("IN ('it''s')"));
    }
  }

  @Test
  void cursorPagesATable() throws Exception {
    // The cursor's header lists the column names separated by tabs.
    SqlCursorWrapper cursor = (SqlCursorWrapper) driver.createCursorWrapper("c1",
        "SELECT ID, NAME FROM ACCOUNTS ORDER BY ID", properties());
    assertEquals("ID\tNAME", MAPPER.readTree(cursor.getTableHeaderResult().get().getJson()).get("tableHeader").asText());
    // Start 1 and size 1 give the second row; the next page without a start continues after it, so
    // size 5 yields only "3\tc", and a further call reports that no results remain.
    assertEquals("2\tb", page(cursor, Map.of("start", 1, "size", 1)));
    assertEquals("3\tc", page(cursor, Map.of("size", 5)));
    Result done = cursor.getTableDataResult(Map.of()).get();
    assertEquals(ResultType.TEXT, done.getType());
    assertEquals("No additional results are available.", done.getJson());
    cursor.close();
    assertTrue(cursor.isConnectionClosed());
  }

  private static String page(SqlCursorWrapper cursor, Map<String, Object> properties) throws Exception {
    Result result = cursor.getTableDataResult(properties).get();
    assertEquals(ResultType.TABLE, result.getType());
    return MAPPER.readTree(result.getJson()).get("tableResult").asText();
  }

  @Test
  void statementsReachTheDatabaseAsWrittenWithOrWithoutRows() throws Exception {
    // DDL returns no rows, so the table field holds a fixed message, even with includeNetwork set.
    Result created = driver.execute("CREATE TABLE T5 (A INT)", null, null, properties("includeNetwork", true)).get();
    assertEquals("The statement was executed successfully. No rows returned.",
        MAPPER.readTree(created.getJson()).get("table").asText());
    // The statement reaches the database unchanged, so the database error still quotes "{,1}".
    SQLException error = assertThrows(SQLException.class,
        () -> driver.execute("SELECT 1 {,1} FROM DUAL", null, null, properties()));
    assertTrue(error.getMessage().contains("{,1}"));
  }

  @Test
  void visualQueryRunsSqlThroughItsDriver() throws Exception {
    // The envelope names the schema, and the table text is the header followed by one row per
    // line.
    Result result = new SqlPgqVisualQuery(properties()).visualizeQuery("SELECT NAME FROM ACCOUNTS ORDER BY ID");
    assertEquals(ResultType.TABLE, result.getType());
    JsonNode envelope = MAPPER.readTree(result.getJson());
    assertEquals("PUBLIC", envelope.get("schema").asText());
    assertEquals("NAME\na\nb\nc", envelope.get("table").asText());
  }
}
