/*
 * Property described by its name alone; every instance reports itself selectable, whatever the
 * name.
 */
package oracle.pg.rdbms.pgql;

import javax.annotation.Nonnull;

import oracle.pgx.graphviz.driver.Property;

public class PgProperty implements Property {

  private final String name;

  public PgProperty(String name) {
    this.name = name;
  }

  @Override
  @Nonnull
  public String getName() {
    return this.name;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}
