/*
 * Describes a smart expand as a hop limit plus two ExpandConditions groups, one for each step
 * taken and one for the vertex reached, bound to JSON keys of the same names.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Template of a smart expand: how far to go, which steps to follow and where to stop
 **/
@ApiModel(description = "Template of a smart expand: how far to go, which steps to follow and where to stop")
@JsonTypeName("ExpandTemplate")

public class ExpandTemplate {
  /**
   * Null when the JSON leaves it out; the expand then uses its own maximum.
   */
  private Integer numberOfHops;
  /**
   * Unlike the condition list inside ExpandConditions, these start as null, so a missing
   * navigation or destination differs from one holding no conditions.
   */
  private ExpandConditions navigation;
  private ExpandConditions destination;

  public ExpandTemplate numberOfHops(Integer numberOfHops) {
    this.numberOfHops = numberOfHops;
    return this;
  }

  @ApiModelProperty(value = "maximum number of hops")
  @JsonProperty("numberOfHops")
  public Integer getNumberOfHops() {
    return numberOfHops;
  }
  /**
   * Any Integer is stored as given, including zero and negative values.
   */
  @JsonProperty("numberOfHops")
  public void setNumberOfHops(Integer numberOfHops) {
    this.numberOfHops = numberOfHops;
  }

  /**
   * Stores the caller's ExpandConditions object, so later changes to it show through this
   * template.
   */
  public ExpandTemplate navigation(ExpandConditions navigation) {
    this.navigation = navigation;
    return this;
  }

  @ApiModelProperty(value = "conditions every step of the path must meet")
  @JsonProperty("navigation")
  public ExpandConditions getNavigation() {
    return navigation;
  }
  @JsonProperty("navigation")
  public void setNavigation(ExpandConditions navigation) {
    this.navigation = navigation;
  }

  public ExpandTemplate destination(ExpandConditions destination) {
    this.destination = destination;
    return this;
  }

  @ApiModelProperty(value = "conditions the reached vertex must meet")
  @JsonProperty("destination")
  public ExpandConditions getDestination() {
    return destination;
  }
  @JsonProperty("destination")
  public void setDestination(ExpandConditions destination) {
    this.destination = destination;
  }
}
