package oracle.pgx.common.types;

/**
 * Types an element id can have. parse turns the text form of an id into a value of this type.
 */
public enum IdType {
  STRING,
  INTEGER,
  LONG;

  /**
   * Throws NumberFormatException when INTEGER or LONG text is not a number.
   */
  public Object parse(String value) {
    switch (this) {
    case INTEGER:
      return Integer.parseInt(value);
    case LONG:
      return Long.parseLong(value);
    default:
      return value;
    }
  }
}
