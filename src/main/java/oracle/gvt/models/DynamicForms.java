/*
 * Holds dynamic form parameters as a string-to-string map bound to the JSON key "map", with value
 * equality on that map.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;
import java.util.Objects;

/**
 * Values of the dynamic form parameters, by name
 **/
@ApiModel(description = "Values of the dynamic form parameters, by name")
@JsonTypeName("DynamicForms")

public class DynamicForms {
  private Map<String, String> map;

  public DynamicForms map(Map<String, String> map) {
    this.map = map;
    return this;
  }

  @ApiModelProperty(value = "parameter names and their values")
  @JsonProperty("map")
  public Map<String, String> getMap() {
    return map;
  }
  @JsonProperty("map")
  public void setMap(Map<String, String> map) {
    this.map = map;
  }

  /**
   * Called by Expand.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match, so an instance of a subclass never equals a DynamicForms.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Maps compare by entries whatever their implementation, and two null maps are equal.
    return Objects.equals(this.map, ((DynamicForms) o).map);
  }

  @Override
  public int hashCode() {
    // Matches equals: equal maps give equal hashes, and a null map hashes to 0.
    return Objects.hashCode(map);
  }
}
