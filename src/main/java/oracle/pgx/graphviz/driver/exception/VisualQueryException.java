/*
 * Checked exception built from a message, a cause or both; built from only a cause, its message is
 * the cause's text.
 */
package oracle.pgx.graphviz.driver.exception;

public class VisualQueryException extends Exception {
  public VisualQueryException(String message) {
    super(message);
  }

  public VisualQueryException(String message, Throwable cause) {
    super(message, cause);
  }

  public VisualQueryException(Throwable cause) {
    super(cause);
  }
}
