/*
 * Builds a visualization schema from the metadata of a partitioned PGX graph. getGraphSchema walks
 * the vertex providers and then the edge providers, turning each provider into one schema vertex
 * or edge that carries its labels and properties. Each edge entry also carries the labels of its
 * source and destination vertex providers, looked up in the same vertex-provider map. mapDataType
 * collapses property types into three coarse names, and every property is marked optional with an
 * empty limits list. Graphs that are not partitioned are rejected with an exception.
 */
package oracle.pgx.graphviz.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.PropertySchema;
import oracle.gvt.models.SchemaEdge;
import oracle.gvt.models.SchemaVertex;
import oracle.pgx.api.EdgeProviderMetaData;
import oracle.pgx.api.GraphMetaData;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PropertyMetaData;
import oracle.pgx.api.VertexProviderMetaData;
import oracle.pgx.common.types.PropertyType;

public class PgxGraphSchema {

  /**
   * Integer, long, float and double all become "number", boolean becomes "boolean", and any other
   * PGX type falls through to "string".
   */
  private static String mapDataType(PropertyType type) {
    switch (type) {
    case INTEGER:
    case LONG:
    case FLOAT:
    case DOUBLE:
      return "number";
    case BOOLEAN:
      return "boolean";
    default:
      return "string";
    }
  }

  /**
   * Only the name and coarse type come from the metadata; mandatory is always false and limits is
   * a fresh empty list, so no constraints reach the schema.
   */
  private static PropertySchema mapToPropertySchema(PropertyMetaData property) {
    PropertySchema propertySchema = new PropertySchema();
    propertySchema.setName(property.getName());
    propertySchema.setDataType(mapDataType(property.getPropertyType()));
    propertySchema.setLimits(new ArrayList<>());
    propertySchema.setMandatory(false);

    return propertySchema;
  }

  public static GraphSchema getGraphSchema(PgxGraph graph) {
    GraphSchema schema = new GraphSchema();
    GraphMetaData metadata = graph.getMetaData();

    // Per-provider metadata is read only for partitioned graphs; any other graph goes to the else
    // branch and throws UnsupportedOperationException.
    if (metadata.isPartitioned()) {
      Map<String, VertexProviderMetaData> vertexProviderMetaData = metadata.getVertexProvidersMetaData();
      Map<String, EdgeProviderMetaData> edgeProviderMetaData = metadata.getEdgeProvidersMetaData();

      // Vertices
      for (var provider : vertexProviderMetaData.keySet()) {
        SchemaVertex schemaVertex = new SchemaVertex();
        VertexProviderMetaData vertexProvider = vertexProviderMetaData.get(provider);

        // Labels are collected into a new list for the schema object.
        List<String> labels =
            vertexProvider.getLabels().stream().collect(Collectors.toList());
        List<PropertySchema> schemaProperties =
            vertexProvider.getProperties().stream().map(PgxGraphSchema::mapToPropertySchema).collect(Collectors.toList());

        schemaVertex.setLabels(labels);
        schemaVertex.setProperties(schemaProperties);

        schema.addVerticesItem(schemaVertex);
      }

      // Edges
      for (var provider : edgeProviderMetaData.keySet()) {
        SchemaEdge schemaEdge = new SchemaEdge();
        EdgeProviderMetaData edgeProvider = edgeProviderMetaData.get(provider);

        List<String> labels =
            edgeProvider.getLabels().stream().collect(Collectors.toList());
        List<PropertySchema> schemaProperties =
            edgeProvider.getProperties().stream().map(PgxGraphSchema::mapToPropertySchema).collect(Collectors.toList());

        String sourceProvider = edgeProvider.getSourceVertexProviderName();
        String targetProvider = edgeProvider.getDestinationVertexProviderName();

        // The source and destination provider names are resolved through the vertex-provider map,
        // so an edge can reuse its endpoint providers' labels; a name missing from that map gives
        // null and the getLabels call fails.
        List<String> sourceLabels =
            vertexProviderMetaData.get(sourceProvider).getLabels().stream().collect(Collectors.toList());
        List<String> targetLabels =
            vertexProviderMetaData.get(targetProvider).getLabels().stream().collect(Collectors.toList());

        schemaEdge.setLabels(labels);
        schemaEdge.setProperties(schemaProperties);
        schemaEdge.setSourceVertexLabels(sourceLabels);
        schemaEdge.setTargetVertexLabels(targetLabels);

        schema.addEdgesItem(schemaEdge);
      }

    } else {
      throw new UnsupportedOperationException("This operation is only available for partitioned graphs.");
    }

    return schema;
  }
}
