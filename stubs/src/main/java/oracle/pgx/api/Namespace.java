// Stand-in for the in-memory graph engine: where a session finds a graph.
package oracle.pgx.api;

public enum Namespace {
  PRIVATE,
  PUBLIC
}
