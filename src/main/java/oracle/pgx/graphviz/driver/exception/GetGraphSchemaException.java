/*
 * Checked exception that keeps a message and its underlying cause.
 */
package oracle.pgx.graphviz.driver.exception;

public class GetGraphSchemaException extends Exception {
  public GetGraphSchemaException(String message, Throwable cause) {
    super(message, cause);
  }
}
