/*
 * Checked exception that keeps a message and its underlying cause.
 */
package oracle.pgx.graphviz.driver.exception;

public class GetGraphListException extends Exception {
  public GetGraphListException(String message, Throwable cause) {
    super(message, cause);
  }
}
