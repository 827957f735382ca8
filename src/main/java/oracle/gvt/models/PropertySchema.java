/*
 * Describes one property in a graph schema by name, data type string, integer limits and a
 * mandatory flag, as a JSON bean with fluent setters.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A property in a graph schema: name, data type, limits and whether it is mandatory
 **/
@ApiModel(description = "A property in a graph schema: name, data type, limits and whether it is mandatory")
@JsonTypeName("PropertySchema")

public class PropertySchema {
  private String name;
  /**
   * Free text; the documented values number, boolean and string are not enforced here.
   */
  private String dataType;
  /**
   * Any number of limits may be stored; nothing here says how many a data type uses.
   */
  private List<Integer> limits;
  private Boolean mandatory;

  public PropertySchema name(String name) {
    this.name = name;
    return this;
  }

  @ApiModelProperty(value = "name of the property")
  @JsonProperty("name")
  public String getName() {
    return name;
  }
  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  public PropertySchema dataType(String dataType) {
    this.dataType = dataType;
    return this;
  }

  @ApiModelProperty(example = "number", value = "data type: number, boolean or string")
  @JsonProperty("dataType")
  public String getDataType() {
    return dataType;
  }
  @JsonProperty("dataType")
  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  /**
   * Keeps the caller's list, so a fixed-size list such as one from Arrays.asList fails on
   * addLimitsItem.
   */
  public PropertySchema limits(List<Integer> limits) {
    this.limits = limits;
    return this;
  }

  @ApiModelProperty(value = "limits of the values, such as the column length")
  @JsonProperty("limits")
  public List<Integer> getLimits() {
    return limits;
  }
  @JsonProperty("limits")
  public void setLimits(List<Integer> limits) {
    this.limits = limits;
  }

  public PropertySchema addLimitsItem(Integer limitsItem) {
    // Starts a list on the first add, so adding works while limits is still null.
    if (this.limits == null) {
      this.limits = new ArrayList<Integer>();
    }
    this.limits.add(limitsItem);
    return this;
  }

  public PropertySchema mandatory(Boolean mandatory) {
    this.mandatory = mandatory;
    return this;
  }

  @ApiModelProperty(value = "whether every element has a value")
  @JsonProperty("mandatory")
  public Boolean getMandatory() {
    // Returns a Boolean that is null when unset, so unboxing it into a boolean throws
    // NullPointerException.
    return mandatory;
  }
  @JsonProperty("mandatory")
  public void setMandatory(Boolean mandatory) {
    this.mandatory = mandatory;
  }
}
