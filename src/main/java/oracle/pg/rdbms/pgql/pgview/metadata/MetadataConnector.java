package oracle.pg.rdbms.pgql.pgview.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.pgql.lang.ir.SchemaQualifiedName;

/**
 * Reads the element tables, labels and properties of a graph from its metadata tables
 * (graph name + _ELEM_TABLE$, _LABEL$, _PROPERTY$) and the backing columns from
 * SYS.ALL_TAB_COLUMNS. Everything is read in the constructor; a failure is thrown unchecked.
 */
public class MetadataConnector {

  private static final String ELEMENT_TABLES_QUERY =
      "SELECT ET_NAME, ET_TYPE, TABLE_NAME, SOURCE_ET_NAME, DESTINATION_ET_NAME FROM %s";
  /**
   * The LEFT JOIN keeps labels without properties.
   */
  private static final String LABELS_QUERY = "SELECT l.ET_NAME, l.LABEL_NAME, p.PROPERTY_NAME, p.COLUMN_NAME "
      + "FROM %s l LEFT JOIN %s p ON l.ET_NAME = p.ET_NAME AND l.LABEL_NAME = p.LABEL_NAME";
  private static final String COLUMNS_QUERY = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NULLABLE "
      + "FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?";

  private final Map<String, VertexTable> vertexTables = new LinkedHashMap<>();
  private final Map<String, EdgeTable> edgeTables = new LinkedHashMap<>();
  private final Map<String, Map<String, Label>> labelsPerTable = new HashMap<>();

  /**
   * A null schema is the connection's current schema. fetchSize is the number of rows fetched at a
   * time from the metadata tables.
   */
  public MetadataConnector(Connection conn, String schemaName, String graphName, int fetchSize) {
    try {
      String schema = schemaName == null ? conn.getSchema() : schemaName;
      Map<String, String> backingTables = new HashMap<>();
      try (Statement statement = conn.createStatement()) {
        statement.setFetchSize(fetchSize);
        try (ResultSet rs = statement.executeQuery(String.format(ELEMENT_TABLES_QUERY,
            new SchemaQualifiedName(schema, graphName + "_ELEM_TABLE$")))) {
          while (rs.next()) {
            String elementTable = rs.getString(1);
            Map<String, Label> labels = new LinkedHashMap<>();
            labelsPerTable.put(elementTable, labels);
            backingTables.put(elementTable, rs.getString(3));
            if ("VERTEX".equals(rs.getString(2))) {
              vertexTables.put(elementTable, new VertexTable(labels));
            } else {
              edgeTables.put(elementTable, new EdgeTable(labels, rs.getString(4), rs.getString(5)));
            }
          }
        }
        Map<String, Map<String, Column>> columns = readColumns(conn, schema, backingTables);
        try (ResultSet rs = statement.executeQuery(String.format(LABELS_QUERY,
            new SchemaQualifiedName(schema, graphName + "_LABEL$"),
            new SchemaQualifiedName(schema, graphName + "_PROPERTY$")))) {
          while (rs.next()) {
            Map<String, Label> labels = labelsPerTable.get(rs.getString(1));
            if (labels == null) {
              continue;
            }
            Label label = labels.computeIfAbsent(rs.getString(2), Label::new);
            if (rs.getString(3) != null) {
              label.addProperty(new Property(rs.getString(3), columns.get(rs.getString(1)).get(rs.getString(4))));
            }
          }
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException("Could not read the metadata of graph " + graphName, e);
    }
  }

  /**
   * Columns of each element table's backing table, by element table and column name.
   */
  private static Map<String, Map<String, Column>> readColumns(Connection conn, String schema,
      Map<String, String> backingTables) throws SQLException {
    Map<String, Map<String, Column>> columns = new HashMap<>();
    try (PreparedStatement statement = conn.prepareStatement(COLUMNS_QUERY)) {
      for (Map.Entry<String, String> table : backingTables.entrySet()) {
        Map<String, Column> tableColumns = new HashMap<>();
        statement.setString(1, schema);
        statement.setString(2, table.getValue());
        try (ResultSet rs = statement.executeQuery()) {
          while (rs.next()) {
            tableColumns.put(rs.getString(1),
                new Column(rs.getString(1), rs.getString(2), rs.getInt(3), "N".equals(rs.getString(4))));
          }
        }
        columns.put(table.getKey(), tableColumns);
      }
    }
    return columns;
  }

  /**
   * Vertex element tables by name.
   */
  public Map<String, VertexTable> getVertexTables() {
    return vertexTables;
  }

  /**
   * Edge element tables by name.
   */
  public Map<String, EdgeTable> getEdgeTables() {
    return edgeTables;
  }

  /**
   * Names of the properties the label carries on any vertex table.
   */
  public Set<String> getVertexPropertiesForLabel(String label) {
    return propertiesForLabel(vertexTables.keySet(), label);
  }

  /**
   * Names of the properties the label carries on any edge table.
   */
  public Set<String> getEdgePropertiesForLabel(String label) {
    return propertiesForLabel(edgeTables.keySet(), label);
  }

  private Set<String> propertiesForLabel(Set<String> elementTables, String label) {
    Set<String> properties = new LinkedHashSet<>();
    for (String elementTable : elementTables) {
      Label tableLabel = labelsPerTable.get(elementTable).get(label);
      if (tableLabel != null) {
        properties.addAll(tableLabel.getPropertyNames());
      }
    }
    return properties;
  }
}
