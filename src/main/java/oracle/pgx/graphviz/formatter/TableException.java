/*
 * Checked exception that keeps a message and its underlying cause.
 */
package oracle.pgx.graphviz.formatter;

public class TableException extends Exception {
  public TableException(String message, Throwable cause) {
    super(message, cause);
  }
}
