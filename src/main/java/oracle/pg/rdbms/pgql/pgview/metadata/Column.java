package oracle.pg.rdbms.pgql.pgview.metadata;

/**
 * A column of a table backing a graph element table, as the column dictionary describes it.
 */
public class Column {

  private final String name;
  private final String type;
  private final Integer length;
  private final boolean mandatory;

  public Column(String name, String type, Integer length, boolean mandatory) {
    this.name = name;
    this.type = type;
    this.length = length;
    this.mandatory = mandatory;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public Integer getLength() {
    return length;
  }

  /**
   * True when the column is declared NOT NULL.
   */
  public boolean isMandatory() {
    return mandatory;
  }
}
