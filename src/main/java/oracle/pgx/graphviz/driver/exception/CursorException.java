/*
 * Checked exception that keeps a message and its underlying cause.
 */
package oracle.pgx.graphviz.driver.exception;

public class CursorException extends Exception {
  public CursorException(String message, Throwable cause) {
    super(message, cause);
  }
}
