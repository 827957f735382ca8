/*
 * Groups ExpandCondition items under one joining operator string, bound to the JSON keys
 * "conditions" and "operator", with a fluent builder.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by one operator (AND or OR)
 **/
@ApiModel(description = "Conditions joined by one operator (AND or OR)")
@JsonTypeName("ExpandConditions")

public class ExpandConditions {
  /**
   * Starts empty, so conditions omitted from the JSON mean none.
   */
  private List<ExpandCondition> conditions = new ArrayList<ExpandCondition>();
  private String operator;

  /**
   * Replaces the list with the caller's own, which may be null; addConditionsItem then starts a
   * new list.
   */
  public ExpandConditions conditions(List<ExpandCondition> conditions) {
    this.conditions = conditions;
    return this;
  }

  @ApiModelProperty(value = "the conditions")
  @JsonProperty("conditions")
  public List<ExpandCondition> getConditions() {
    return conditions;
  }
  @JsonProperty("conditions")
  public void setConditions(List<ExpandCondition> conditions) {
    // An explicit JSON null reaches this setter and replaces the empty default with null.
    this.conditions = conditions;
  }

  public ExpandConditions addConditionsItem(ExpandCondition conditionsItem) {
    // Needed because the fluent method or the setter can have stored null.
    if (this.conditions == null) {
      this.conditions = new ArrayList<ExpandCondition>();
    }
    this.conditions.add(conditionsItem);
    return this;
  }

  public ExpandConditions operator(String operator) {
    this.operator = operator;
    return this;
  }

  /**
   * The operator is not checked; any string, or null, is kept.
   */
  @ApiModelProperty(example = "AND", value = "operator that joins the conditions: AND or OR")
  @JsonProperty("operator")
  public String getOperator() {
    return operator;
  }
  @JsonProperty("operator")
  public void setOperator(String operator) {
    this.operator = operator;
  }
}
