package oracle.pgx.common.auth;

/**
 * Thrown when the caller lacks the permission for a request.
 */
public class AuthorizationException extends RuntimeException {

  public AuthorizationException(String message) {
    super(message);
  }
}
