/*
 * Checked exception built from a message and a cause, or from the cause alone.
 */
package oracle.pgx.graphviz.driver.exception;

public class GetGraphInformationException extends Exception {
  public GetGraphInformationException(String message, Throwable cause) {
    super(message, cause);
  }

  public GetGraphInformationException(Throwable cause) {
    super(cause);
  }
}
