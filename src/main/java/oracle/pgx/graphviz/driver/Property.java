package oracle.pgx.graphviz.driver;

import javax.annotation.Nonnull;

public interface Property {
  @Nonnull
  String getName();

  /**
   * Whether the enhancer may add the property to a query's select items.
   */
  boolean isSelectable();
}
