/*
 * Holds the body of an expand request: a list of vertex ID strings, a hop count that starts at 1,
 * and an optional DynamicForms value. Jackson reads it through the annotated setters and writes it
 * through the getters. Java callers can instead chain the fluent methods, each of which returns
 * the same instance. equals, hashCode and toString each read the same three fields, so a new field
 * must be added to all three.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * expand object that is passed as part of the expand request
 **/
@ApiModel(description = "expand object that is passed as part of the expand request")
@JsonTypeName("Expand")

public class Expand {
  /**
   * Starts as an empty list, so JSON that omits verticesIds leaves it empty. An explicit JSON null
   * reaches the setter and makes it null.
   */
  private List<String> verticesIds = new ArrayList<String>();
  /**
   * Stays 1 when the JSON omits numberOfHops. It is stored as given, so 0, negative numbers or
   * null pass through unchanged.
   */
  private Integer numberOfHops = 1;
  private DynamicForms dynamicFormParams;

  /**
   * Keeps the caller's list object itself, so later add or remove calls change that same list.
   */
  public Expand verticesIds(List<String> verticesIds) {
    this.verticesIds = verticesIds;
    return this;
  }

  @ApiModelProperty(example = "[\"PERSON(100)\",\"COMPANY(1)\"]", required = true, value = "array with the vertex IDs to expand")
  @JsonProperty("verticesIds")
  public List<String> getVerticesIds() {
    return verticesIds;
  }

  @JsonProperty("verticesIds")
  public void setVerticesIds(List<String> verticesIds) {
    this.verticesIds = verticesIds;
  }

  /**
   * Allocates a list only when the field is null, then appends. Duplicate IDs are kept.
   */
  public Expand addVerticesIdsItem(String verticesIdsItem) {
    if (this.verticesIds == null) {
      this.verticesIds = new ArrayList<String>();
    }
    this.verticesIds.add(verticesIdsItem);
    return this;
  }

  /**
   * Removes only the first equal element; a null argument or a null list leaves the object
   * unchanged.
   */
  public Expand removeVerticesIdsItem(String verticesIdsItem) {
    if (verticesIdsItem != null && this.verticesIds != null) {
      this.verticesIds.remove(verticesIdsItem);
    }
    return this;
  }

  public Expand numberOfHops(Integer numberOfHops) {
    this.numberOfHops = numberOfHops;
    return this;
  }

  @ApiModelProperty(required = true, value = "Number of hops to find the expanded vertices")
  @JsonProperty("numberOfHops")
  public Integer getNumberOfHops() {
    return numberOfHops;
  }

  @JsonProperty("numberOfHops")
  public void setNumberOfHops(Integer numberOfHops) {
    this.numberOfHops = numberOfHops;
  }

  public Expand dynamicFormParams(DynamicForms dynamicFormParams) {
    this.dynamicFormParams = dynamicFormParams;
    return this;
  }

  @ApiModelProperty(value = "")
  @JsonProperty("dynamicFormParams")
  public DynamicForms getDynamicFormParams() {
    return dynamicFormParams;
  }

  @JsonProperty("dynamicFormParams")
  public void setDynamicFormParams(DynamicForms dynamicFormParams) {
    this.dynamicFormParams = dynamicFormParams;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Expand expand = (Expand) o;
    return Objects.equals(this.verticesIds, expand.verticesIds) &&
        Objects.equals(this.numberOfHops, expand.numberOfHops) &&
        Objects.equals(this.dynamicFormParams, expand.dynamicFormParams);
  }

  @Override
  public int hashCode() {
    return Objects.hash(verticesIds, numberOfHops, dynamicFormParams);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Expand {\n");
    
    sb.append("    verticesIds: ").append(toIndentedString(verticesIds)).append("\n");
    sb.append("    numberOfHops: ").append(toIndentedString(numberOfHops)).append("\n");
    sb.append("    dynamicFormParams: ").append(toIndentedString(dynamicFormParams)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // For example "a\nb" becomes "a\n    b", so multi-line values line up under their field name.
    return o.toString().replace("\n", "\n    ");
  }
}
