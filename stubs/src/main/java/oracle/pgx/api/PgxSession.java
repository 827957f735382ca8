// Stand-in for the in-memory graph engine: a session, with its own (private) graphs and the
// engine's preloaded (public) ones.
package oracle.pgx.api;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;

public class PgxSession implements AutoCloseable {

  private final String id = UUID.randomUUID().toString();
  private final String source;
  private final Map<String, PgxGraph> privateGraphs = new LinkedHashMap<>();

  PgxSession(String source) {
    this.source = source;
  }

  public String getId() {
    return id;
  }

  public Analyst createAnalyst() {
    return new Analyst();
  }

  /**
   * Checks that the keystore opens with the password, else throws IllegalArgumentException; the
   * stand-in reads no secrets from it.
   */
  public void registerKeystore(String path, char[] password) {
    try {
      KeyStore.getInstance(new File(path), password);
    } catch (IOException | GeneralSecurityException e) {
      throw new IllegalArgumentException("cannot open keystore " + path, e);
    }
  }

  private Map<String, PgxGraph> graphs(Namespace namespace) {
    return namespace == Namespace.PUBLIC ? ServerInstance.publicGraphs() : privateGraphs;
  }

  public List<String> getGraphs(Namespace namespace) throws ExecutionException, InterruptedException {
    return new ArrayList<>(graphs(namespace).keySet());
  }

  /**
   * Null when the namespace has no graph of that name.
   */
  public PgxGraph getGraph(Namespace namespace, String name) throws ExecutionException, InterruptedException {
    return graphs(namespace).get(name);
  }

  /**
   * A private graph of that name, else a public one, else null.
   */
  public PgxGraph getGraph(String name) throws ExecutionException, InterruptedException {
    PgxGraph graph = privateGraphs.get(name);
    return graph != null ? graph : ServerInstance.publicGraphs().get(name);
  }

  /**
   * Reads a graph config file (and its CSV files) into a private graph of the config's name.
   */
  public PgxGraph readGraphWithProperties(String configPath) throws ExecutionException, InterruptedException {
    try {
      PgxGraph graph = GraphLoader.readGraph(null, configPath);
      privateGraphs.put(graph.getName(), graph);
      return graph;
    } catch (IOException | RuntimeException e) {
      throw new ExecutionException("cannot read graph " + configPath, e);
    }
  }

  /**
   * Runs the query on the graph it names: a private graph before a public one, and the exact name
   * before a case-insensitive match.
   */
  public PgqlResultSet queryPgql(String query) throws ExecutionException, InterruptedException {
    try {
      GraphQuery parsed = Pgql.parse(query);
      if (parsed.getGraphName() == null) {
        throw new PgqlException("the query names no graph");
      }
      String name = parsed.getGraphName().getName();
      PgxGraph graph = getGraph(name);
      if (graph == null) {
        graph = Stream.of(Namespace.PRIVATE, Namespace.PUBLIC).flatMap(ns -> graphs(ns).entrySet().stream())
            .filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst()
            .orElseThrow(() -> new PgqlException("no graph " + name + " in session " + id));
      }
      return new PgqlResultSet(PgqlEvaluator.evaluate(parsed, graph.getData(), Map.of()));
    } catch (PgqlException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public void close() {
    privateGraphs.clear();
    ServerInstance.removeSession(id);
  }

  @Override
  public String toString() {
    return "PgxSession[ID=" + id + ",source=" + source + "]";
  }
}
