// Stand-in for the in-memory graph engine: the analytics entry point of a session (no algorithms
// are called by the project).
package oracle.pgx.api;

public class Analyst {

  Analyst() {
  }
}
