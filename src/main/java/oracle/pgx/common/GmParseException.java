package oracle.pgx.common;

/**
 * Thrown when a text cannot be read as a value of the expected type.
 */
public class GmParseException extends Exception {

  public GmParseException(String message) {
    super(message);
  }

  public GmParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
