/*
 * Checked exception that keeps a message and its underlying cause.
 */
package oracle.pgx.graphviz.driver.exception;

public class GetGraphCountException extends Exception {
  public GetGraphCountException(String message, Throwable cause) {
    super(message, cause);
  }
}
