package oracle.pg.rdbms.pgql.pgview.metadata;

/**
 * A property of a label, exposed under its own name and backed by one column.
 */
public class Property {

  private final String name;
  private final Column column;

  public Property(String name, Column column) {
    this.name = name;
    this.column = column;
  }

  public String getName() {
    return name;
  }

  /**
   * The data type of the backing column.
   */
  public String getType() {
    return column.getType();
  }

  public Column getColumn() {
    return column;
  }
}
