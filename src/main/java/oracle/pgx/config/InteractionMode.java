package oracle.pgx.config;

/**
 * How the client waits for the result of a remote future.
 */
public enum InteractionMode {
  ASYNC_POLLING,
  BLOCKING;

  /**
   * The lower-case name, as the shell's --client_server_interaction_mode option takes it.
   */
  @Override
  public String toString() {
    return name().toLowerCase();
  }
}
