// Stand-in for the in-memory graph engine: an engine instance. All instances of a JVM share one
// engine: its preloaded graphs and its sessions.
package oracle.pgx.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.util.Constants;

public class ServerInstance {

  private static final Map<String, PgxGraph> PUBLIC_GRAPHS = new ConcurrentHashMap<>();
  private static final Map<String, PgxSession> SESSIONS = new ConcurrentHashMap<>();
  private static volatile boolean running;

  private final String baseUrl;
  private VersionInfo version;

  /**
   * baseUrl is null for the embedded instance.
   */
  ServerInstance(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  static Map<String, PgxGraph> publicGraphs() {
    return PUBLIC_GRAPHS;
  }

  static void removeSession(String id) {
    SESSIONS.remove(id);
  }

  public boolean isEmbeddedInstance() {
    return baseUrl == null;
  }

  public boolean isEngineRunning() {
    return running || baseUrl != null;
  }

  public void startEngine() {
    running = true;
  }

  /**
   * Starts the engine with the graphs of an engine config, {"preload_graphs": [{"name", "path"}]}.
   */
  public void startEngine(InputStream config) {
    try {
      PUBLIC_GRAPHS.putAll(GraphLoader.readEngineConfig(config));
    } catch (IOException e) {
      throw new UncheckedIOException("cannot read the engine config", e);
    }
    running = true;
  }

  public PgxSession createSession(String source) {
    return createSession(source, null, null, null);
  }

  /**
   * The timeouts are accepted and not enforced. The engine is started when it is not running.
   */
  public PgxSession createSession(String source, Long idleTimeout, Long taskTimeout, TimeUnit unit) {
    running = true;
    PgxSession session = new PgxSession(source);
    SESSIONS.put(session.getId(), session);
    return session;
  }

  /**
   * The open session of that id, or null.
   */
  public PgxSession getSession(String sessionId) {
    return SESSIONS.get(sessionId);
  }

  /**
   * The same object on every call, so fields added to it stay.
   */
  public synchronized VersionInfo getVersion() {
    if (version == null) {
      version = VersionInfo.getInstance(Constants.SM_SERVER);
    }
    return version;
  }
}
