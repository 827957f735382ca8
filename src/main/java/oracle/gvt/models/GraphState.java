package oracle.gvt.models;

/**
 * Where a graph lives
 */
public enum GraphState {
  DATABASE
}
