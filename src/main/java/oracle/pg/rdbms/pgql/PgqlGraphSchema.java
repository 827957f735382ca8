/*
 * Builds a GraphSchema from pg view metadata read through a MetadataConnector. Each vertex table
 * gives one vertex entry with all its labels and their typed properties, and each label of each
 * edge table gives one edge entry. Vertex tables must be processed first, because the edge loop
 * resolves each edge table's source and destination tables to labels through the map that the
 * vertex loop fills. Column types are reduced to number, boolean or string.
 */
package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.PropertySchema;
import oracle.gvt.models.SchemaEdge;
import oracle.gvt.models.SchemaVertex;
import oracle.pg.rdbms.pgql.pgview.metadata.Column;
import oracle.pg.rdbms.pgql.pgview.metadata.EdgeTable;
import oracle.pg.rdbms.pgql.pgview.metadata.Label;
import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.metadata.Property;
import oracle.pg.rdbms.pgql.pgview.metadata.VertexTable;

/**
 * Generates a GraphSchema from pg_view metadata.
 */
public class PgqlGraphSchema {

  /**
   * Matching ignores case; for example, "binary_double" gives number, while null and any unlisted
   * type, such as VARCHAR2, give string.
   */
  private static String mapOracleType(String type) {
    if (type == null) {
      return "string";
    }
    switch (type.toUpperCase()) {
    case "NUMBER":
    case "BINARY_FLOAT":
    case "BINARY_DOUBLE":
    case "FLOAT":
    case "DECIMAL":
    case "INTEGER":
    case "INT":
    case "SMALLINT":
      return "number";
    case "BOOLEAN":
      return "boolean";
    default:
      return "string";
    }
  }

  public static GraphSchema getGraphSchema(
      Connection conn,
      String schemaName,
      String graphName) {
    Map<String, String> vertexElementTableToLabel = new HashMap<>();
    GraphSchema schema = new GraphSchema();
    MetadataConnector connector = new MetadataConnector(conn, schemaName, graphName, 1000);
    Map<String, VertexTable> vertexTables = connector.getVertexTables();
    Set<String> vertexElementTables = vertexTables.keySet();
    for (String vertexElementTable : vertexElementTables) {
      SchemaVertex schemaVertex = new SchemaVertex();
      VertexTable table = vertexTables.get(vertexElementTable);
      Set<Label> labelsFromTable = table.getLabels();
      for (Label labelFromTable : labelsFromTable) {
        String label = labelFromTable.getLabel();
        // For a table with several labels, this map keeps the label iterated last, and that is the
        // label edges later see as their source or target.
        vertexElementTableToLabel.put(vertexElementTable, label);
        schemaVertex.addLabelsItem(label);
        // Property names come per label from the connector, while type, length and the mandatory
        // flag come from this table's label entry.
        Set<String> properties = connector.getVertexPropertiesForLabel(label);
        for (String property : properties) {
          PropertySchema propertySchema = new PropertySchema();
          Property labelProperty = labelFromTable.getProperty(property);
          propertySchema.setName(labelProperty.getName());
          propertySchema.setDataType(mapOracleType(labelProperty.getType()));
          propertySchema.addLimitsItem(labelProperty.getColumn().getLength());
          propertySchema.mandatory(labelProperty.getColumn().isMandatory());
          schemaVertex.addPropertiesItem(propertySchema);
        }
      }
      // The vertex is created and added once per table, holding all of its labels.
      schema.addVerticesItem(schemaVertex);
    }

    Map<String, EdgeTable> edgeTables = connector.getEdgeTables();
    Set<String> edgeElementTables = edgeTables.keySet();
    for (String edgeElementTable : edgeElementTables) {
      EdgeTable table = edgeTables.get(edgeElementTable);
      Set<Label> labelsFromTable = table.getLabels();
      for (Label labelFromTable : labelsFromTable) {
        // Unlike vertices, edges get a separate SchemaEdge for every label of a table, each with
        // the same source and target labels.
        SchemaEdge schemaEdge = new SchemaEdge();

        String label = labelFromTable.getLabel();
        Set<String> properties = connector.getEdgePropertiesForLabel(label);
        schemaEdge.addLabelsItem(label);
        for (String property : properties) {
          PropertySchema propertySchema = new PropertySchema();
          Column column = labelFromTable.getProperty(property).getColumn();
          propertySchema.setName(property);
          propertySchema.setDataType(mapOracleType(column.getType()));
          propertySchema.addLimitsItem(column.getLength());
          propertySchema.mandatory(column.isMandatory());
          schemaEdge.addPropertiesItem(propertySchema);
        }
        // HashMap.get gives null for an edge table whose source or destination was not among the
        // vertex tables, and that null is then added as the label.
        String sourceLabel = vertexElementTableToLabel.get(table.getSource());
        String targetLabel = vertexElementTableToLabel.get(table.getDestination());
        schemaEdge.addSourceVertexLabelsItem(sourceLabel);
        schemaEdge.addTargetVertexLabelsItem(targetLabel);
        schema.addEdgesItem(schemaEdge);
      }

    }

    return schema;
  }

}
