/*
 * Checked exception built from a message, a cause or both; built from only a cause, its message is
 * the cause's text.
 */
package oracle.pgx.graphviz.driver.exception;

public class VisualizationException extends Exception {
  public VisualizationException(String message) {
    super(message);
  }

  public VisualizationException(String message, Throwable cause) {
    super(message, cause);
  }

  public VisualizationException(Throwable cause) {
    super(cause);
  }
}
