/*
 * Carries one filter of a smart expand as four strings, component, property, operator and value,
 * bound to JSON keys of the same names. It defines no equals, so two conditions with the same four
 * fields compare unequal.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One condition on a vertex or edge property, its id or its label
 **/
@ApiModel(description = "One condition on a vertex or edge property, its id or its label")
@JsonTypeName("ExpandCondition")

public class ExpandCondition {
  /**
   * Nothing here checks the strings; the documented example is component "vertex", property
   * "label" and operator "=".
   */
  private String component;
  private String property;
  private String operator;
  /**
   * Kept as text even when the compared property is numeric or boolean.
   */
  private String value;

  /**
   * Fluent setters return this, so a condition is built in one expression.
   */
  public ExpandCondition component(String component) {
    this.component = component;
    return this;
  }

  @ApiModelProperty(example = "vertex", value = "vertex or edge")
  @JsonProperty("component")
  public String getComponent() {
    return component;
  }
  @JsonProperty("component")
  public void setComponent(String component) {
    this.component = component;
  }

  public ExpandCondition property(String property) {
    this.property = property;
    return this;
  }

  @ApiModelProperty(example = "label", value = "property name, or id, or label")
  @JsonProperty("property")
  public String getProperty() {
    return property;
  }
  @JsonProperty("property")
  public void setProperty(String property) {
    this.property = property;
  }

  public ExpandCondition operator(String operator) {
    this.operator = operator;
    return this;
  }

  @ApiModelProperty(example = "=", value = "comparison operator")
  @JsonProperty("operator")
  public String getOperator() {
    return operator;
  }
  @JsonProperty("operator")
  public void setOperator(String operator) {
    this.operator = operator;
  }

  public ExpandCondition value(String value) {
    this.value = value;
    return this;
  }

  @ApiModelProperty(value = "value to compare with")
  @JsonProperty("value")
  public String getValue() {
    return value;
  }
  @JsonProperty("value")
  public void setValue(String value) {
    this.value = value;
  }
}
