/*
 * Wraps a PGX session so that it can be used in try-with-resources. close() closes the session
 * only when keepOpen is false, which lets a caller share a long-lived session without a block
 * closing it.
 */
package oracle.pgx.graphviz.driver;

import oracle.pgx.api.PgxSession;

public class PgxSessionWrapper implements AutoCloseable {

  private final PgxSession session;
  private final boolean keepOpen;

  public PgxSessionWrapper(PgxSession session, boolean keepOpen) {
    this.session = session;
    this.keepOpen = keepOpen;
  }

  public PgxSession getSession() {
    return session;
  }

  @Override
  public void close() {
    if (!keepOpen) {
      session.close();
    }
  }

  @Override
  public String toString() {
    return "PgxSessionWrapper{" + "session=" + session + ", keepOpen=" + keepOpen + '}';
  }
}
