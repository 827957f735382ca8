/*
 * Collects the vertex and edge labels of a graph stored in the database, with the property names
 * of each label. The constructor picks the source. When the graph name is PROPERTY_GRAPH_METADATA,
 * it runs two PGQL queries over that metadata graph. For any other graph, it first checks that the
 * graph's element table exists and then joins the graph's _LABEL$ and _PROPERTY$ tables. Both
 * paths fill the same two maps, keyed by one-element label sets, and the getters only read or
 * flatten those maps afterwards. The static getPgViewNames works on its own connection and lists
 * every graph whose element table it can see.
 */
package oracle.pg.rdbms.pgql.pgview;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import oracle.pg.rdbms.pgql.PgProperty;
import oracle.pg.rdbms.pgql.PgqlConnection;
import oracle.pg.rdbms.pgql.PgqlPreparedStatement;
import oracle.pg.rdbms.pgql.PgqlResultSet;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.SchemaQualifiedName;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.driver.GraphName;
import oracle.pgx.graphviz.driver.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads metadata information related to Graphs defined on RDBMS Schema Objects 
 */
public abstract class PgViewMetadataInformation implements GraphInformation {

  /**
   * Appended to the graph name in checkIfGraphExists to build the name of the graph's element
   * table.
   */
  private static final String PG_VIEW_POSTFIX = "_ELEM_TABLE$";
  /**
   * Keeps tables whose names end in ELEM_TABLE$ and drops their last 12 characters, the length of
   * _ELEM_TABLE$, so a table MY_GRAPH_ELEM_TABLE$ yields the graph name MY_GRAPH.
   */
  private static final String PGVIEW_NAMES_QUERY =
      "SELECT OWNER, SUBSTR(TABLE_NAME, 1, LENGTH(TABLE_NAME) - 12) FROM SYS.ALL_TABLES"
          + " WHERE TABLE_NAME LIKE '%ELEM_TABLE$'";
  /**
   * PGQL over the metadata graph that yields distinct label/property pairs reachable from the
   * graph's edge tables; parameter 1 is the graph name, parameter 2 the owner.
   */
  private static final String EDGE_QUERY_WITH_SCHEMA_PGM =
      "SELECT DISTINCT l.label_name, p.property_name FROM MATCH (g:property_graph)-[:has_edge_table]->(v)-[:has_label]->(l:label)-[:has_property]->(p:property) " +
          "ON property_graph_metadata " +
          "WHERE g.graph_name = ? AND g.owner = ?";

  /**
   * Same shape as the edge query, but it follows has_vertex_table edges.
   */
  private static final String VERTEX_QUERY_WITH_SCHEMA_PGM =
      "SELECT DISTINCT l.label_name, p.property_name FROM MATCH (g:property_graph)-[:has_vertex_table]->(v)-[:has_label]->(l:label)-[:has_property]->(p:property) " +
          "ON property_graph_metadata " +
          "WHERE g.graph_name = ? AND g.owner = ?";

  /**
   * The two %s are filled with the schema-qualified label table and property table. The LEFT JOIN
   * keeps labels that have no property as rows with a null PROPERTY_NAME, and ET_TYPE tells vertex
   * labels from edge labels.
   */
  private static final String LABELS_PROPERTIES_QUERY = "SELECT l.LABEL_NAME, p.PROPERTY_NAME, l.ET_TYPE FROM %s l "
      + "LEFT JOIN %s p ON l.LABEL_NAME = p.LABEL_NAME";
  private final Connection conn;
  private final String graphName;
  private final String schemaName;

  /**
   * Each key is a one-element set holding a label name; each value holds the property names found
   * for that label.
   */
  private final Map<Set<String>, Set<String>> vertexPropertiesPerLabel;
  private final Map<Set<String>, Set<String>> edgePropertiesPerLabel;

  private static final Logger LOG = LoggerFactory.getLogger(PgViewMetadataInformation.class);

  public PgViewMetadataInformation(String schemaName, String graphName, Connection conn)
      throws PgqlException, SQLException {
    vertexPropertiesPerLabel = new HashMap<>();
    edgePropertiesPerLabel = new HashMap<>();
    this.conn = conn;
    // setting schema to default user schema if not provided by client
    this.schemaName = (schemaName == null) ? this.conn.getSchema() : schemaName;
    this.graphName = graphName;

    // The metadata graph is read through PGQL, so it skips the element-table existence check.
    if ("PROPERTY_GRAPH_METADATA".equals(graphName)) {
      getGraphMetadataFromPropertyGraphMetadata(EDGE_QUERY_WITH_SCHEMA_PGM, false);
      getGraphMetadataFromPropertyGraphMetadata(VERTEX_QUERY_WITH_SCHEMA_PGM, true);
    }
    else {
      // Throws NoSuchElementException before any label table is queried when the graph has no
      // element table.
      checkIfGraphExists(schemaName, graphName);
      getGraphMetadataFromPgViewMetadataTables(LABELS_PROPERTIES_QUERY);
    }
  }

  /**
   * The LIKE pattern and the bound owner both come from fields, not from the schema parameter. The
   * OR form is chosen only when the schemaName field is null, which happens only if
   * conn.getSchema() returned null.
   */
  private void checkIfGraphExists(String schema, String graphName) throws SQLException {
    String query = "";
    if (schemaName == null) {
      query = "SELECT TABLE_NAME FROM SYS.ALL_TABLES WHERE TABLE_NAME LIKE ? OR OWNER = ?";
    } else {
      query = "SELECT TABLE_NAME FROM SYS.ALL_TABLES WHERE TABLE_NAME LIKE ? AND OWNER = ?";
    }
    try(PreparedStatement preparedStatement = conn.prepareStatement(query)) {
      preparedStatement.setString(1, graphName + PG_VIEW_POSTFIX);
      preparedStatement.setString(2, schemaName);
      try(ResultSet rs = preparedStatement.executeQuery()) {
        // An empty result becomes an unchecked NoSuchElementException rather than an SQLException.
        if (! rs.next()) {
          throw new NoSuchElementException(String.format("no graph named %s found in database", graphName));
        }
      }
    }
  }

  // Reads labels and their properties through the property graph metadata graph
  private void getGraphMetadataFromPropertyGraphMetadata(String query, boolean isVertex) throws PgqlException {
    // Wraps the plain JDBC connection so that PGQL text with MATCH ... ON can be prepared on it.
    PgqlConnection connection = PgqlConnection.getConnection(this.conn);
    try (PgqlPreparedStatement statement = connection.prepareStatement(query)) {

      statement.setString(1, graphName);
      // When schemaName is null, the owner parameter is left unbound.
      if (schemaName != null) {
        statement.setString(2, schemaName);
      }
      try(PgqlResultSet rs = statement.executeQuery()) {
        // every row of the view is a property (possibly null) of a multi-label
        while (rs.next()) {
          // The label name is wrapped in a one-element set so that both load paths build keys of
          // the same shape.
          Set<String> label = Set.of(rs.getString(1));
          String property = rs.getString(2);
          // Rows with a null property are dropped, so on this path a label appears only if it has
          // at least one property.
          if (label != null && property != null) {
            if (isVertex) {
              // putIfAbsent followed by get merges repeated rows for one label into a single
              // property set.
              vertexPropertiesPerLabel.putIfAbsent(label, new HashSet<>());
              vertexPropertiesPerLabel.get(label).add(property);
            } else {
              edgePropertiesPerLabel.putIfAbsent(label, new HashSet<>());
              edgePropertiesPerLabel.get(label).add(property);
            }
            LOG.debug("Included property {} for label {}", property, label);
          }
        }
      }
    }

  }


  private void getGraphMetadataFromPgViewMetadataTables(String query) throws SQLException {
    try(Statement stmnt = this.conn.createStatement()) {
      SchemaQualifiedName schemaQualifiedNameLabel = new SchemaQualifiedName(this.schemaName, graphName + "_LABEL$");
      SchemaQualifiedName schemaQualifiedNameProperty = new SchemaQualifiedName(this.schemaName, graphName + "_PROPERTY$");
      // The label table is formatted into the first placeholder and the property table into the
      // second, matching the order in LABELS_PROPERTIES_QUERY.
      query = String.format(query, schemaQualifiedNameLabel.toString(), schemaQualifiedNameProperty.toString());
      try(ResultSet rs = stmnt.executeQuery(query)) {
        // every row of the view is a property (possibly null) or a multi-label
        while (rs.next()) {
          Set<String> label = Set.of(rs.getString(1));
          String property = rs.getString(2);
          String type = rs.getString(3);
          // Rows with a null ET_TYPE are ignored. Any type other than VERTEX is filed under edges.
          if (label != null && type != null) {
            if (type.equals("VERTEX")) {
              // The label is registered even when the LEFT JOIN gave no property, so a label
              // without properties still shows up in getVertexLabels with an empty set.
              vertexPropertiesPerLabel.putIfAbsent(label, new HashSet<>());
              if (property!=null){
                vertexPropertiesPerLabel.get(label).add(property);
              }
            } else {
              edgePropertiesPerLabel.putIfAbsent(label, new HashSet<>());
              if (property!=null){
                edgePropertiesPerLabel.get(label).add(property);
              }
            }
            LOG.debug("Included property {} for label {}, which is type {}", property, label, type);
          }
        }
      }
    }
  }

  /**
   * Static and independent of any instance; it reads graph names from the element tables visible
   * through the given connection.
   */
  public static Set<GraphName> getPgViewNames(Connection conn) throws SQLException {
    Set<GraphName> pgViews = new HashSet<>();
    try (Statement stmnt = conn.createStatement()) {
      ResultSet rs = stmnt.executeQuery(PGVIEW_NAMES_QUERY);
      while (rs.next()) {
        String schema = rs.getString(1);
        String graphName = rs.getString(2);
        // Rows with a null owner or a null name are skipped; the HashSet collapses duplicate
        // names.
        if (schema != null && graphName != null) {
          GraphName graphNameObject = new GraphName(schema, graphName);
          LOG.debug("PG View name added to the list: {}", graphNameObject.toString());
          pgViews.add(graphNameObject);
        }
      }
    }
    return pgViews;
  }

  @Override
  public String getSchema() {
    return schemaName;
  }

  @Override
  public String getGraphName() {
    return graphName;
  }

  @Nonnull
  @Override
  public Set<Property> getVertexProperties() {

    // Flattens the property sets of all vertex labels into one set, so a property shared by two
    // labels appears once, and wraps each name in a PgProperty.
    return vertexPropertiesPerLabel.values().stream().flatMap(Collection::stream).map(PgProperty::new).collect(Collectors.toSet());
  }

  @Nonnull
  @Override
  public Set<Property> getEdgeProperties() {
    return edgePropertiesPerLabel.values().stream().flatMap(Collection::stream).map(PgProperty::new).collect(Collectors.toSet());
  }

  @Nonnull
  @Override
  public Set<String> getEdgeLabels() {
    // Flattens the one-element key sets into plain label names.
    return edgePropertiesPerLabel.keySet().stream().flatMap(Collection::stream).collect(Collectors.toSet());
  }

  @Nonnull
  @Override
  public Set<String> getVertexLabels() {
    return vertexPropertiesPerLabel.keySet().stream().flatMap(Collection::stream).collect(Collectors.toSet());
  }

  /**
   * Looks up by the exact key set, for example Set.of("PERSON"), and returns null for a label that
   * was never loaded.
   */
  public Set<String>getVertexProperties(Set<String> label){
    return vertexPropertiesPerLabel.get(label);
  }

  public Set<String>getEdgeProperties(Set<String> label){
    return edgePropertiesPerLabel.get(label);
  }

}
