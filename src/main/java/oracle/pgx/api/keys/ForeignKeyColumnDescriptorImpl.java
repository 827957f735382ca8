package oracle.pgx.api.keys;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain holder of a foreign key column's name and the column it references.
 */
public class ForeignKeyColumnDescriptorImpl implements ForeignKeyColumnDescriptor {

  private final String name;
  private final String references;

  @JsonCreator
  public ForeignKeyColumnDescriptorImpl(@JsonProperty("name") String name,
      @JsonProperty("references") String references) {
    this.name = name;
    this.references = references;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getReferences() {
    return references;
  }
}
