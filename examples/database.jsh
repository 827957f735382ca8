// The visualization host's part on the database stand-in (H2): create a graph with the query
// language, query it, list the graphs, describe one and expand around a vertex.
// Run from the repository root: ./shell --no_connect examples/database.jsh
import com.fasterxml.jackson.databind.ObjectMapper;
import org.h2.jdbcx.JdbcDataSource;
import oracle.pg.rdbms.pgql.PgqlDriver;
import oracle.pg.rdbms.pgql.PgqlVisualQuery;

var dataSource = new JdbcDataSource();
dataSource.setURL("jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1;"
    + "INIT=RUNSCRIPT FROM 'classpath:standin/catalog.sql'");
try (var conn = dataSource.getConnection(); var statement = conn.createStatement()) {
  statement.execute("CREATE TABLE PERSONS (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20))");
  statement.execute("CREATE TABLE FRIENDS (FID NUMBER(10) PRIMARY KEY, SRC NUMBER(10), DST NUMBER(10), SINCE NUMBER(4))");
  statement.execute("INSERT INTO PERSONS VALUES (1, 'Ann'), (2, 'Ben'), (3, 'Cy')");
  statement.execute("INSERT INTO FRIENDS VALUES (10, 1, 2, 2015), (11, 2, 3, 2019)");
}
Map<String, Object> properties = new HashMap<>(Map.of("datasource", dataSource));
var mapper = new ObjectMapper();

var visualQuery = new PgqlVisualQuery(properties);
System.out.println("create: " + visualQuery.visualizeQuery("CREATE PROPERTY GRAPH FRIENDSHIP"
    + " VERTEX TABLES (PERSONS KEY (ID) LABEL PERSON PROPERTIES (NAME))"
    + " EDGE TABLES (FRIENDS KEY (FID) SOURCE KEY (SRC) REFERENCES PERSONS"
    + " DESTINATION KEY (DST) REFERENCES PERSONS LABEL FRIEND PROPERTIES (SINCE))", Map.of()).getJson());
System.out.println("query: " + visualQuery.visualizeQuery("SELECT a, f, b FROM MATCH (a)-[f]->(b) WHERE a.NAME = 'Ann'",
    Map.of("graphName", "FRIENDSHIP")).getJson());

var driver = new PgqlDriver(properties);
System.out.println("list: " + mapper.writeValueAsString(driver.getGraphsList(properties)));
System.out.println("describe: "
    + mapper.writeValueAsString(driver.getGraphInformation("FRIENDSHIP", "PUBLIC", properties)));
System.out.println("expand 2 hops from Ann: " + mapper.writeValueAsString(
    driver.expandGraph(null, "FRIENDSHIP", new String[] {"PERSONS(1)"}, 2, null, properties)));
