package oracle.pgx.common.types;

/**
 * How a graph identifies its vertices or edges.
 */
public enum IdStrategy {
  NO_IDS,
  KEYS_AS_IDS,
  UNSTABLE_GENERATED_IDS,
  PARTITIONED_IDS
}
