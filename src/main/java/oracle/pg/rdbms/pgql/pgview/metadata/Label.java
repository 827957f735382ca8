package oracle.pg.rdbms.pgql.pgview.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A label of an element table with the properties it carries there.
 */
public class Label {

  private final String label;
  private final Map<String, Property> properties = new LinkedHashMap<>();

  public Label(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Returns null when the label has no property of that name on this table.
   */
  public Property getProperty(String name) {
    return properties.get(name);
  }

  Set<String> getPropertyNames() {
    return properties.keySet();
  }

  void addProperty(Property property) {
    properties.put(property.getName(), property);
  }
}
