package oracle.gvt.models;

/**
 * What a result network holds: a NETWORK result from a query, or only its graph
 */
public enum ResultType {
  NETWORK,
  GRAPH_ONLY
}
