/*
 * Groups GraphOwnerAndName entries into three separate lists under the JSON keys sql, pgql and
 * rdf. Each list starts null. It is set whole through the fluent or Jackson setters, or grown
 * through its add helper, which allocates the list on first use. equals, hashCode and toString
 * compare, hash and print the three lists in the same order.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GraphsByType
 **/

@JsonTypeName("GraphsByType")
public class GraphsByType  {
  /**
   * All three lists are null until set, so callers of getSql, getPgql or getRdf must handle null
   * as well as empty. Nothing checks across the lists, so one entry can appear in several of them.
   */
  private List<GraphOwnerAndName> sql;
  private List<GraphOwnerAndName> pgql;
  private List<GraphOwnerAndName> rdf;

  public GraphsByType sql(List<GraphOwnerAndName> sql) {
    this.sql = sql;
    return this;
  }
  
  @ApiModelProperty(value = "")
  @JsonProperty("sql")
  public List<GraphOwnerAndName> getSql() {
    return sql;
  }
  @JsonProperty("sql")
  public void setSql(List<GraphOwnerAndName> sql) {
    this.sql = sql;
  }

  /**
   * Allocates the list on the first call, then appends in call order. After two calls the first
   * item sits at index 0.
   */
  public GraphsByType addSqlItem(GraphOwnerAndName sqlItem) {
    if (this.sql == null) {
      this.sql = new ArrayList<GraphOwnerAndName>();
    }
    this.sql.add(sqlItem);
    return this;
  }

  /**
   * Matching uses GraphOwnerAndName's equals. Only the first equal entry is removed, and nulls are
   * ignored.
   */
  public GraphsByType removeSqlItem(GraphOwnerAndName sqlItem) {
    if (sqlItem != null && this.sql != null) {
      this.sql.remove(sqlItem);
    }
    return this;
  }

  public GraphsByType pgql(List<GraphOwnerAndName> pgql) {
    this.pgql = pgql;
    return this;
  }
  
  @ApiModelProperty(value = "")
  @JsonProperty("pgql")
  public List<GraphOwnerAndName> getPgql() {
    return pgql;
  }
  @JsonProperty("pgql")
  public void setPgql(List<GraphOwnerAndName> pgql) {
    this.pgql = pgql;
  }

  public GraphsByType addPgqlItem(GraphOwnerAndName pgqlItem) {
    if (this.pgql == null) {
      this.pgql = new ArrayList<GraphOwnerAndName>();
    }
    this.pgql.add(pgqlItem);
    return this;
  }

  public GraphsByType removePgqlItem(GraphOwnerAndName pgqlItem) {
    if (pgqlItem != null && this.pgql != null) {
      this.pgql.remove(pgqlItem);
    }
    return this;
  }

  public GraphsByType rdf(List<GraphOwnerAndName> rdf) {
    this.rdf = rdf;
    return this;
  }
  
  @ApiModelProperty(value = "")
  @JsonProperty("rdf")
  public List<GraphOwnerAndName> getRdf() {
    return rdf;
  }
  @JsonProperty("rdf")
  public void setRdf(List<GraphOwnerAndName> rdf) {
    this.rdf = rdf;
  }

  public GraphsByType addRdfItem(GraphOwnerAndName rdfItem) {
    if (this.rdf == null) {
      this.rdf = new ArrayList<GraphOwnerAndName>();
    }
    this.rdf.add(rdfItem);
    return this;
  }

  public GraphsByType removeRdfItem(GraphOwnerAndName rdfItem) {
    if (rdfItem != null && this.rdf != null) {
      this.rdf.remove(rdfItem);
    }
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GraphsByType graphsByType = (GraphsByType) o;
    // Order matters: the same pgql entries in a different order make two objects unequal, and so
    // does moving an entry from sql to rdf.
    return Objects.equals(this.sql, graphsByType.sql) &&
        Objects.equals(this.pgql, graphsByType.pgql) &&
        Objects.equals(this.rdf, graphsByType.rdf);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sql, pgql, rdf);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GraphsByType {\n");
    
    sb.append("    sql: ").append(toIndentedString(sql)).append("\n");
    sb.append("    pgql: ").append(toIndentedString(pgql)).append("\n");
    sb.append("    rdf: ").append(toIndentedString(rdf)).append("\n");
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
    // Indents continuation lines by four spaces, for example "x\ny" becomes "x\n    y". A null
    // list prints as null.
    return o.toString().replace("\n", "\n    ");
  }
}
