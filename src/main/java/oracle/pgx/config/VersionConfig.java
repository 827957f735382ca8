/*
 * Exposes build and version details as constant strings, which Java inlines into any class that
 * reads them.
 */
package oracle.pgx.config;

/** Common class for Version information */
@SuppressWarnings("CheckReturnValue")
public final class VersionConfig {

  public static final String COMMIT_HASH = "8cb6415b6d0a1b47babc894de4a0331cf9625334";

  /**
   * ISO 8601 timestamp with a UTC offset.
   */
  public static final String BUILD_DATE = "2025-11-28T12:45:34.432714-08:00";

  public static final String RELEASE_VERSION = "25.4.2";

  public static final String API_VERSION = "3.29.0";
}
