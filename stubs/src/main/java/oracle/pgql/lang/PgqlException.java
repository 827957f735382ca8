// Stand-in for the graph query language library: the error of parsing or running a query.
package oracle.pgql.lang;

public class PgqlException extends Exception {

  public PgqlException(String message) {
    super(message);
  }

  public PgqlException(String message, Throwable cause) {
    super(message, cause);
  }

  public PgqlException(Throwable cause) {
    super(cause);
  }
}
