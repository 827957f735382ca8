package oracle.pgx.graphviz.driver;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Labels and properties of a graph, as the query enhancer needs them.
 */
public interface GraphInformation {
  String getSchema();

  String getGraphName();

  @Nonnull
  Set<Property> getVertexProperties();

  @Nonnull
  Set<Property> getEdgeProperties();

  @Nonnull
  Set<String> getEdgeLabels();

  @Nonnull
  Set<String> getVertexLabels();
}
