package oracle.pgx.api.keys;

/**
 * Checks on the key columns of an id.
 */
public final class KeyUtils {

  private KeyUtils() {
  }

  /**
   * Legacy single-key accessors work only on ids made of exactly one key value.
   */
  public static void assertHasOneKeyColumnLegacy(int numberOfKeyColumns) {
    if (numberOfKeyColumns != 1) {
      throw new UnsupportedOperationException(
          "this id has " + numberOfKeyColumns + " key columns; use getKeyValue(int, IdType)");
    }
  }
}
