// Stand-in for the database's query-language statement. A graph G is kept in three metadata tables
// (G_ELEM_TABLE$, G_LABEL$, G_PROPERTY$) over ordinary tables: CREATE and DROP PROPERTY GRAPH write
// and drop them, INSERT VERTEX becomes SQL INSERTs, and a SELECT is evaluated in memory over the
// graph read from the tables. Unquoted names are taken in upper case; changes are committed.
package oracle.pg.rdbms.pgql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.SchemaQualifiedName;
import oracle.pgx.api.InMemoryGraph;
import oracle.pgx.api.PgqlEvaluator;
import oracle.pgx.common.PartitionedId;

public class PgqlStatement implements AutoCloseable {

  private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[\\w$#]+|\\S)");
  private static final String[] METADATA_TABLES = {"_ELEM_TABLE$", "_LABEL$", "_PROPERTY$"};
  private static final String[] CREATE_METADATA = {
      "(ET_NAME VARCHAR2(128), ET_TYPE VARCHAR2(6), TABLE_NAME VARCHAR2(128), KEY_COLUMN VARCHAR2(128), "
          + "SOURCE_ET_NAME VARCHAR2(128), SOURCE_KEY_COLUMN VARCHAR2(128), DESTINATION_ET_NAME VARCHAR2(128), "
          + "DESTINATION_KEY_COLUMN VARCHAR2(128))",
      "(ET_NAME VARCHAR2(128), LABEL_NAME VARCHAR2(128), ET_TYPE VARCHAR2(6))",
      "(ET_NAME VARCHAR2(128), LABEL_NAME VARCHAR2(128), PROPERTY_NAME VARCHAR2(128), COLUMN_NAME VARCHAR2(128))"};
  private static final String TABLE_COLUMNS_QUERY =
      "SELECT COLUMN_NAME FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?";

  private final Connection connection;
  private long modifyCount;

  PgqlStatement(Connection connection) {
    this.connection = connection;
  }

  /**
   * Runs CREATE PROPERTY GRAPH, DROP PROPERTY GRAPH or INSERT VERTEX and commits. Returns false: no
   * statement it runs gives rows.
   */
  public boolean execute(String statement) throws PgqlException {
    Tokens tokens = new Tokens(statement);
    modifyCount = 0;
    try {
      if (tokens.accept("CREATE")) {
        tokens.expect("PROPERTY");
        tokens.expect("GRAPH");
        createGraph(tokens);
      } else if (tokens.accept("DROP")) {
        tokens.expect("PROPERTY");
        tokens.expect("GRAPH");
        String graph = tokens.name();
        String schema = null;
        if (tokens.accept(".")) {
          schema = graph;
          graph = tokens.name();
        }
        tokens.end();
        try (Statement drop = connection.createStatement()) {
          for (int i = 0; i < METADATA_TABLES.length; i++) {
            drop.executeUpdate("DROP TABLE " + table(schema, graph, i));
          }
        }
      } else if (tokens.accept("INSERT")) {
        insert(tokens);
      } else {
        // Everything else is refused here, SELECT included, whereas the library's execute also
        // runs queries, UPDATE and DELETE and returns true when a SELECT gives a result set.
        throw new PgqlException("Unsupported statement: " + statement);
      }
      tokens.end();
      if (!connection.getAutoCommit()) {
        connection.commit();
      }
    } catch (SQLException e) {
      throw new PgqlException(e.getMessage(), e);
    }
    return false;
  }

  /**
   * Runs a SELECT; timeout, parallelism, dynamic sampling and options change nothing here. A
   * negative maxResults gives every row.
   */
  public PgqlResultSet executeQuery(String query, int timeout, int parallel, int dynamicSampling, int maxResults,
      String options) throws PgqlException {
    return query(connection, query, Collections.emptyMap(), maxResults);
  }

  /**
   * Rows inserted by the last execute; 0 after CREATE and DROP.
   */
  public long getModifyCount() {
    return modifyCount;
  }

  /**
   * Closing does nothing here, whereas the library's statement releases its database resources on
   * close.
   */
  @Override
  public void close() {
  }

  /**
   * Evaluates a SELECT over the graph it names first.
   */
  static PgqlResultSet query(Connection connection, String query, Map<Integer, Object> values, int maxResults)
      throws PgqlException {
    GraphQuery parsed = Pgql.parse(query);
    SchemaQualifiedName graph = parsed.getGraphName();
    if (graph == null) {
      throw new PgqlException("No graph named in query: " + query);
    }
    try {
      return new PgqlResultSet(PgqlEvaluator.evaluate(parsed,
          readGraph(connection, graph.getSchemaName(), graph.getName()), values), maxResults);
    } catch (SQLException e) {
      throw new PgqlException(e.getMessage(), e);
    }
  }

  /**
   * Reads every element of the graph; an element's id is its element table with its key, TABLE(key).
   */
  private static InMemoryGraph readGraph(Connection connection, String schema, String graphName)
      throws SQLException {
    InMemoryGraph graph = new InMemoryGraph(graphName);
    Map<String, List<String>> labels = new HashMap<>();
    Map<String, Map<String, String>> properties = new HashMap<>();
    List<String[]> elementTables = new ArrayList<>();
    try (Statement statement = connection.createStatement()) {
      try (ResultSet rs = statement.executeQuery("SELECT ET_NAME, LABEL_NAME FROM " + table(schema, graphName, 1))) {
        while (rs.next()) {
          labels.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(rs.getString(2));
        }
      }
      try (ResultSet rs = statement.executeQuery(
          "SELECT ET_NAME, PROPERTY_NAME, COLUMN_NAME FROM " + table(schema, graphName, 2))) {
        while (rs.next()) {
          properties.computeIfAbsent(rs.getString(1), k -> new LinkedHashMap<>()).put(rs.getString(2), rs.getString(3));
        }
      }
      // Vertex tables come first, so edges find their endpoints.
      try (ResultSet rs = statement.executeQuery("SELECT ET_NAME, TABLE_NAME, KEY_COLUMN, SOURCE_KEY_COLUMN, "
          + "DESTINATION_KEY_COLUMN, SOURCE_ET_NAME, DESTINATION_ET_NAME FROM " + table(schema, graphName, 0)
          + " ORDER BY ET_TYPE DESC")) {
        while (rs.next()) {
          elementTables.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
              rs.getString(5), rs.getString(6), rs.getString(7)});
        }
      }
      for (String[] et : elementTables) {
        Map<String, String> columns = properties.getOrDefault(et[0], Collections.emptyMap());
        boolean edge = et[3] != null;
        StringBuilder select = new StringBuilder("SELECT ").append(quote(et[2]));
        if (edge) {
          select.append(", ").append(quote(et[3])).append(", ").append(quote(et[4]));
        }
        for (String column : columns.values()) {
          select.append(", ").append(quote(column));
        }
        select.append(" FROM ").append(new SchemaQualifiedName(schema, et[1]));
        int first = edge ? 4 : 2;
        try (ResultSet rs = statement.executeQuery(select.toString())) {
          while (rs.next()) {
            Map<String, Object> values = new HashMap<>();
            int index = first;
            for (String property : columns.keySet()) {
              values.put(property, value(rs.getObject(index++)));
            }
            String id = PartitionedId.createPartitionedId(et[0], value(rs.getObject(1)));
            List<String> elementLabels = labels.getOrDefault(et[0], Collections.emptyList());
            if (edge) {
              graph.addEdge(id, elementLabels.isEmpty() ? null : elementLabels.get(0),
                  PartitionedId.createPartitionedId(et[5], value(rs.getObject(2))),
                  PartitionedId.createPartitionedId(et[6], value(rs.getObject(3))), values);
            } else {
              graph.addVertex(id, elementLabels, values);
            }
          }
        }
      }
    }
    return graph;
  }

  /**
   * Whole numbers become Long, other decimals Double, SQL dates and timestamps java.time values.
   */
  private static Object value(Object value) {
    if (value instanceof BigDecimal) {
      BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
      return number.scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
    }
    if (value instanceof Timestamp) {
      return ((Timestamp) value).toLocalDateTime();
    }
    if (value instanceof java.sql.Date) {
      return ((java.sql.Date) value).toLocalDate();
    }
    return value;
  }

  private static String quote(String name) {
    return new SchemaQualifiedName(null, name).toString();
  }

  private static String table(String schema, String graph, int metadataTable) {
    return new SchemaQualifiedName(schema, graph + METADATA_TABLES[metadataTable]).toString();
  }

  private void createGraph(Tokens tokens) throws PgqlException, SQLException {
    String graph = tokens.name();
    List<Object[]> elements = new ArrayList<>();
    List<Object[]> labels = new ArrayList<>();
    List<Object[]> properties = new ArrayList<>();
    tokens.expect("VERTEX");
    tokens.expect("TABLES");
    elementTables(tokens, "VERTEX", elements, labels, properties);
    if (tokens.accept("EDGE")) {
      tokens.expect("TABLES");
      elementTables(tokens, "EDGE", elements, labels, properties);
    }
    List<List<Object[]>> rows = List.of(elements, labels, properties);
    try (Statement statement = connection.createStatement()) {
      for (int i = 0; i < METADATA_TABLES.length; i++) {
        statement.executeUpdate("CREATE TABLE " + table(null, graph, i) + CREATE_METADATA[i]);
      }
    }
    for (int i = 0; i < METADATA_TABLES.length; i++) {
      int width = rows.get(i).isEmpty() ? 0 : rows.get(i).get(0).length;
      String marks = String.join(", ", Collections.nCopies(width, "?"));
      try (PreparedStatement insert =
          connection.prepareStatement("INSERT INTO " + table(null, graph, i) + " VALUES (" + marks + ")")) {
        for (Object[] row : rows.get(i)) {
          for (int j = 0; j < row.length; j++) {
            insert.setObject(j + 1, row[j]);
          }
          insert.executeUpdate();
        }
      }
    }
  }

  /**
   * ( name [AS alias] KEY (column) [SOURCE KEY (column) REFERENCES table [(column)] DESTINATION ...]
   * {LABEL name | PROPERTIES [ARE] ALL COLUMNS | PROPERTIES (column [AS name], ...) | NO PROPERTIES}, ... );
   * a table without LABEL is labelled with its name, a label without a properties clause gets all columns.
   */
  private void elementTables(Tokens tokens, String type, List<Object[]> elements, List<Object[]> labels,
      List<Object[]> properties) throws PgqlException, SQLException {
    tokens.expect("(");
    do {
      String table = tokens.name();
      String element = tokens.accept("AS") ? tokens.name() : table;
      String key = tokens.key("KEY");
      String[] source = {null, null};
      String[] destination = {null, null};
      if (type.equals("EDGE")) {
        source = endpoint(tokens, "SOURCE");
        destination = endpoint(tokens, "DESTINATION");
      }
      elements.add(new Object[] {element, type, table, key, source[1], source[0], destination[1], destination[0]});
      String label = element;
      boolean labelled = false;
      boolean open = true;
      while (true) {
        if (tokens.accept("LABEL")) {
          if (labelled && open) {
            allColumns(table, element, label, properties);
          }
          label = tokens.name();
          labels.add(new Object[] {element, label, type});
          labelled = true;
          open = true;
        } else if (tokens.accept("NO")) {
          tokens.expect("PROPERTIES");
          open = false;
        } else if (tokens.accept("PROPERTIES")) {
          open = false;
          if (tokens.peekIs("ARE") || tokens.peekIs("ALL")) {
            tokens.accept("ARE");
            tokens.expect("ALL");
            tokens.expect("COLUMNS");
            allColumns(table, element, label, properties);
          } else {
            tokens.expect("(");
            do {
              String column = tokens.name();
              properties.add(new Object[] {element, label, tokens.accept("AS") ? tokens.name() : column, column});
            } while (tokens.accept(","));
            tokens.expect(")");
          }
        } else {
          break;
        }
      }
      if (!labelled) {
        labels.add(new Object[] {element, element, type});
      }
      if (open) {
        allColumns(table, element, label, properties);
      }
    } while (tokens.accept(","));
    tokens.expect(")");
  }

  /**
   * SOURCE|DESTINATION KEY (column) REFERENCES table [(column)]; gives {column, table}.
   */
  private static String[] endpoint(Tokens tokens, String keyword) throws PgqlException {
    tokens.expect(keyword);
    String column = tokens.key("KEY");
    tokens.expect("REFERENCES");
    String table = tokens.name();
    if (tokens.peekIs("(")) {
      // The referenced column is read and discarded in this stub, and readGraph matches endpoints
      // on the referenced table's KEY value. The library uses the named column.
      tokens.key("(");
    }
    return new String[] {column, table};
  }

  private void allColumns(String table, String element, String label, List<Object[]> properties)
      throws PgqlException, SQLException {
    try (PreparedStatement statement = connection.prepareStatement(TABLE_COLUMNS_QUERY)) {
      statement.setString(1, connection.getSchema());
      statement.setString(2, table);
      try (ResultSet rs = statement.executeQuery()) {
        boolean found = false;
        while (rs.next()) {
          properties.add(new Object[] {element, label, rs.getString(1), rs.getString(1)});
          found = true;
        }
        if (!found) {
          throw new PgqlException("No table named " + table);
        }
      }
    }
  }

  /**
   * INSERT INTO g VERTEX v LABELS (L) PROPERTIES (v.p = literal, ...) {, VERTEX ...}: one row into the
   * table of the vertex element table labelled L, for each vertex.
   */
  private void insert(Tokens tokens) throws PgqlException, SQLException {
    if (!tokens.accept("INTO")) {
      throw new PgqlException("INSERT needs INTO and the name of a graph");
    }
    String graph = tokens.name();
    do {
      // Only vertex insertions are accepted here, so INSERT EDGE fails at this point, although
      // PGQL and the library also insert edges.
      tokens.expect("VERTEX");
      // This stub requires a variable name and a LABELS clause holding exactly one label, whereas
      // both are optional in PGQL.
      tokens.name();
      tokens.expect("LABELS");
      String label = tokens.key("(");
      List<String> names = new ArrayList<>();
      List<Object> values = new ArrayList<>();
      if (tokens.accept("PROPERTIES")) {
        tokens.expect("(");
        do {
          tokens.name();
          tokens.expect(".");
          names.add(tokens.name());
          tokens.expect("=");
          values.add(tokens.literal());
        } while (tokens.accept(","));
        tokens.expect(")");
      }
      modifyCount += insertVertex(graph, label, names, values);
    } while (tokens.accept(","));
  }

  private int insertVertex(String graph, String label, List<String> names, List<Object> values)
      throws PgqlException, SQLException {
    String table;
    String element;
    try (PreparedStatement statement = connection.prepareStatement("SELECT e.TABLE_NAME, e.ET_NAME FROM "
        + table(null, graph, 1) + " l JOIN " + table(null, graph, 0) + " e ON l.ET_NAME = e.ET_NAME "
        + "WHERE l.LABEL_NAME = ? AND l.ET_TYPE = 'VERTEX'")) {
      statement.setString(1, label);
      try (ResultSet rs = statement.executeQuery()) {
        if (!rs.next()) {
          throw new PgqlException("No vertex table labelled " + label + " in graph " + graph);
        }
        table = rs.getString(1);
        element = rs.getString(2);
      }
    }
    List<String> columns = new ArrayList<>();
    try (PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_NAME FROM " + table(null, graph, 2)
        + " WHERE ET_NAME = ? AND LABEL_NAME = ? AND PROPERTY_NAME = ?")) {
      for (String name : names) {
        statement.setString(1, element);
        statement.setString(2, label);
        statement.setString(3, name);
        try (ResultSet rs = statement.executeQuery()) {
          if (!rs.next()) {
            throw new PgqlException("Label " + label + " has no property " + name);
          }
          columns.add(quote(rs.getString(1)));
        }
      }
    }
    try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + quote(table) + " ("
        + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?"))
        + ")")) {
      for (int i = 0; i < values.size(); i++) {
        insert.setObject(i + 1, values.get(i));
      }
      return insert.executeUpdate();
    }
  }

  /**
   * The words, names, literals and signs of a statement.
   */
  private static class Tokens {
    private final List<String> tokens = new ArrayList<>();
    private int position;

    Tokens(String text) {
      Matcher matcher = TOKEN.matcher(text);
      while (matcher.find()) {
        tokens.add(matcher.group(1));
      }
    }

    boolean peekIs(String word) {
      return position < tokens.size() && tokens.get(position).equalsIgnoreCase(word);
    }

    boolean accept(String word) {
      if (peekIs(word)) {
        position++;
        return true;
      }
      return false;
    }

    void expect(String word) throws PgqlException {
      if (!accept(word)) {
        throw new PgqlException("Expected " + word + " at " + (position < tokens.size() ? tokens.get(position) : "end"));
      }
    }

    void end() throws PgqlException {
      accept(";");
      if (position < tokens.size()) {
        throw new PgqlException("Unexpected " + tokens.get(position));
      }
    }

    /**
     * A name: quoted as written, unquoted in upper case.
     */
    String name() throws PgqlException {
      String token = position < tokens.size() ? tokens.get(position++) : "";
      if (token.startsWith("\"")) {
        return token.substring(1, token.length() - 1).replace("\"\"", "\"");
      }
      if (!token.matches("[A-Za-z][\\w$#]*")) {
        throw new PgqlException("Expected a name at " + token);
      }
      return token.toUpperCase();
    }

    /**
     * word ( name ), giving the name.
     */
    String key(String word) throws PgqlException {
      if (!word.equals("(")) {
        expect(word);
      }
      expect("(");
      String name = name();
      expect(")");
      return name;
    }

    /**
     * 'text', a number, TRUE or FALSE.
     */
    Object literal() throws PgqlException {
      // Only quoted text, TRUE, FALSE, whole numbers and decimals are read here. Date and time
      // literals, which PGQL accepts, are refused.
      String token = position < tokens.size() ? tokens.get(position++) : "";
      if (token.startsWith("'")) {
        return token.substring(1, token.length() - 1).replace("''", "'");
      } else if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
        return Boolean.valueOf(token);
      } else if (token.matches("-?\\d+")) {
        return Long.valueOf(token);
      } else if (token.matches("-?\\d+\\.\\d+")) {
        return new BigDecimal(token);
      }
      throw new PgqlException("Expected a literal at " + token);
    }
  }
}
