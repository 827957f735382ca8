/*
 * The three kinds of formatted result a Result can carry.
 */
package oracle.pgx.graphviz.formatter;

public enum ResultType {
  NETWORK,
  TABLE,
  TEXT
}
