/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package oracle.pgx.graphviz.library.misc;

public class MalformedQueryException extends RuntimeException {
  public MalformedQueryException(String message) {
    super(message);
  }
}
