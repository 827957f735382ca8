// Stand-in for the in-memory graph engine: a property of a provider.
package oracle.pgx.api;

import oracle.pgx.common.types.PropertyType;

public class PropertyMetaData {

  private final String name;
  private final PropertyType propertyType;

  PropertyMetaData(String name, PropertyType propertyType) {
    this.name = name;
    this.propertyType = propertyType;
  }

  public String getName() {
    return name;
  }

  public PropertyType getPropertyType() {
    return propertyType;
  }
}
