/*
 * Holds shared constant values: server names, header, cookie and configuration keys, separators,
 * sentinel values, and regular expressions paired with precompiled patterns. Every field is static
 * and final. The patterns are compiled once when the class is initialized, and one value is read
 * from the process environment in a static block at that same time.
 */
package oracle.pgx.common.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Constants {
  public static final String ANONYMOUS = "anonymous_";
  public static final String SM_SERVER = "sm";
  public static final String DIST_SERVER = "dist";

  /**
   * Evaluates to 2147483632, fifteen below the largest int.
   */
  public static final int ARRAY_MAX_VALUE = Integer.MAX_VALUE - 15;

  /**
   * Splits a vector value into components, so "1;2;3" yields three parts.
   */
  public static final Character DEFAULT_VECTOR_COMPONENTS_DELIMITER = ';';

  /**
   * Requires a leading ASCII letter followed by letters, digits, '$', '#' or '_'. With a full
   * match, "a1$" passes while "1a" and "" fail.
   */
  private static final String ID_SANITIZATION_REGEX = "[a-zA-Z][a-zA-Z0-9$#_]*";

  /**
   * Regular expression to sanitize and validate id names.
   *
   * @deprecated Obtain the pattern by {@link #ID_SANITIZATION_REGEX} and compile it as needed.
   */
  public static final @Deprecated Pattern ID_SANITIZATION_REGEX_PATTERN =
      Pattern.compile(ID_SANITIZATION_REGEX);

  /**
   * Accepts the same characters as the id regex but without the leading-letter rule, so a full
   * match also accepts "1a" and the empty string.
   */
  private static final String STRING_SANITIZATION_REGEX = "[a-zA-Z0-9$#_]*";

  /**
   * Regular expression to sanitize and accept only alphanumeric characters (a-z, A-Z, 0-9) and
   * dollar sign, pound sign or underscore.
   *
   * @deprecated Obtain the pattern by {@link #STRING_SANITIZATION_REGEX} and compile it as needed.
   */
  public static final @Deprecated Pattern STRING_SANITIZATION_REGEX_PATTERN =
      Pattern.compile(STRING_SANITIZATION_REGEX);

  /**
   * Extends the string character set with '.' and '-'. The trailing '*' means an empty source also
   * matches.
   */
  public static final String SESSION_SOURCE_SANITIZATION_REGEX = "[.a-zA-Z0-9$#_-]*";
  /**
   * Regular expression to sanitize and accept only alphanumeric characters (a-z, A-Z, 0-9) and
   * '.', '$', '#', '_' and '-' characters.
   */
  public static final Pattern SESSION_SOURCE_SANITIZATION_REGEX_PATTERN =
      Pattern.compile(SESSION_SOURCE_SANITIZATION_REGEX);

  /**
   * Uses the same character class as the session source regex, so both patterns accept exactly the
   * same inputs.
   */
  public static final String STICKY_COOKIE_SANITIZATION_REGEX = "[.a-zA-Z0-9$#_-]*";
  /**
   * Regular expression to sanitize and accept only alphanumeric characters (a-z, A-Z, 0-9) and
   * '.', '$', '#', '_' and '-' characters.
   */
  public static final Pattern STICKY_COOKIE_SANITIZATION_REGEX_PATTERN =
      Pattern.compile(STICKY_COOKIE_SANITIZATION_REGEX);

  public static final String PARALLEL_HINT_SANITIZATION_REGEX =
      "(^\\/\\*\\+ parallel[0-9() ]*\\*\\/)?$";
  /**
   * Regular expression to sanitize and accept only strings that look like parallelism hints inside a comment
   */
  public static final Pattern PARALLEL_HINT_SANITIZATION_REGEX_PATTERN =
      Pattern.compile(PARALLEL_HINT_SANITIZATION_REGEX);

  /**
   * Needs one or more "/segment" parts made of word characters, '-', '.', '^' or space, with an
   * optional trailing slash. "/a/b/" matches, but "/" alone fails because every segment needs at
   * least one character.
   */
  public static final String UNIX_DIRECTORY_PATH_REGEX = "^(\\/[\\w\\-_.^ ]+)+\\/?$";

  /**
   * Regular expression to verify UNIX paths.
   */
  public static final Pattern UNIX_DIRECTORY_PATH_REGEX_PATTERN =
      Pattern.compile(UNIX_DIRECTORY_PATH_REGEX);

  /**
   * Needs a drive letter and colon followed by one or more backslash segments of word characters,
   * '^' or space. "C:\a" matches, while "C:\" alone fails.
   */
  public static final String WINDOWS_DIRECTORY_PATH_REGEX = "^[a-zA-Z]:(\\\\[\\w^ ]+)+\\\\?$";

  /**
   * Regular expression to verify Windows paths.
   */
  public static final Pattern WINDOWS_DIRECTORY_PATH_REGEX_PATTERN =
      Pattern.compile(WINDOWS_DIRECTORY_PATH_REGEX);

  public static final String VERTEX_TABLE_SUFFIX = "VT$";
  public static final String EDGE_TABLE_SUFFIX = "GE$";

  public static final String SESSION_IDENTIFIER = "SID";

  public static final String CSRF_TOKEN_IDENTIFIER = "_csrf_token";

  public static final String PGX_SESSION_STICKY_COOKIE_IDENTIFIER = "PGX_SESSION_STICKY_COOKIE";
  public static final String PGX_INSTANCE_STICKY_COOKIE_IDENTIFIER = "PGX_INSTANCE_STICKY_COOKIE";

  public static final String EDGE_LIST_PROP_SEPARATOR = "*";
  public static final String EDGE_LIST_VERTEX_LABELS_SEPARATOR = "*{}";

  // constant for disabling updater threshold
  public static final int UPDATE_THRESHOLD_DISABLED = -1;
  // constant for disabling update interval
  public static final int UPDATE_INTERVAL_DISABLED = -1;
  // constant for disabling fetch interval
  public static final int FETCH_INTERVAL_DISABLED = -1;

  /**
   * ANDing with this mask keeps only the upper half of a long: 0x1234567800000009L becomes
   * 0x1234567800000000L.
   */
  public static final long HIGHER_32_BIT_MASK = 0xffffffff00000000L;
  /**
   * ANDing with this mask keeps the lower half: 0x1234567800000009L becomes 9, always a
   * non-negative value that fits in 32 bits.
   */
  public static final long LOWER_32_BIT_MASK = 0x00000000ffffffffL;

  public static final String MAIN_EDGE_TABLE_NAME = "E";
  public static final int MAIN_EDGE_TABLE_SLOT = 0;

  public static final String MAIN_VERTEX_TABLE_NAME = "V";
  public static final int MAIN_VERTEX_TABLE_SLOT = 0;

  public static final String JDBC_PREFIX_WITHOUT_AT = "jdbc:oracle:thin:";
  /**
   * Appends '@' to the thin-driver prefix, giving "jdbc:oracle:thin:@".
   */
  public static final String JDBC_PREFIX = JDBC_PREFIX_WITHOUT_AT + '@';

  public static final int PROCESS_TIMEOUT_SECS = 5;

  // default OffsetDateTime min/max values with UTC offset
  public static final OffsetDateTime DEFAULT_MIN_OFFSETDATETIME_WITH_UTC_TIMEZONE =
      OffsetDateTime.of(LocalDateTime.MIN, ZoneOffset.UTC);
  /**
   * Pairs LocalDateTime.MAX with the UTC offset, mirroring the minimum above it.
   */
  public static final OffsetDateTime DEFAULT_MAX_OFFSETDATETIME_WITH_UTC_TIMEZONE =
      OffsetDateTime.of(LocalDateTime.MAX, ZoneOffset.UTC);

  // default OffsetTime min/max values with UTC offset
  public static final OffsetTime DEFAULT_MIN_OFFSETTIME_WITH_UTC_TIMEZONE =
      OffsetTime.of(LocalTime.MIN, ZoneOffset.UTC);

  /**
   * Pairs LocalTime.MAX with the UTC offset, matching the minimum above it.
   */
  public static final OffsetTime DEFAULT_MAX_OFFSETTIME_WITH_UTC_TIMEZONE =
      OffsetTime.of(LocalTime.MAX, ZoneOffset.UTC);

  public static final int HOSTNAME_MAX_LENGTH = 225;
  public static final int SYSTEM_CLASSPATH_MAX_LENGTH = 3_000_000;
  public static final int SESSION_SOURCE_MAX_LENGTH = 225;

  public static final String VERTEX_LABELS_PROPERTY_NAME = "Vertex Labels";
  public static final String VERTEX_LABELS_PSEUDO_PROPERTY_NAME = "__vertex_labels__";
  public static final String EDGE_LABEL_PROPERTY_NAME = "Edge Label";
  public static final String EDGE_LABEL_PSEUDO_PROPERTY_NAME = "__edge_label__";

  public static final String EDGE_KEYS_PROPERTY_NAME = "Edge Keys";

  // Definitions for the asynchronous HTTP protocol
  public static final String ASYNC_HEADER_PARAM = "Prefer";
  public static final String RESPOND_ASYNC = "respond-async";
  public static final String HTTP_ERROR_CODE_URI =
      "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";
  public static final String X_HTTP_METHOD_OVERRIDE = "X-HTTP-Method-Override";
  public static final String LINKS = "links";
  public static final String ENTITY = "entity";
  public static final String ID = "id";

  public static final String REDACTED_STRING_ASTERISKS = "*******";

  public static final Character DEFAULT_FILE_STORING_SEPARATOR = '\t';
  /**
   * Contains two characters, a tab and a space. The storing side writes only a tab.
   */
  public static final String DEFAULT_FILE_LOADING_SEPARATOR = "\t ";

  public static final Character DEFAULT_CSV_STORING_SEPARATOR = ',';
  /**
   * Loads with the same comma that storing writes, held here as a String rather than a Character.
   */
  public static final String DEFAULT_CSV_LOADING_SEPARATOR = ",";

  public static final String PARTITIONED_URI_SEPARATOR = "_";
  public static final String PARTITIONED_GRAPH_DEFAULT_NAME = "partitioned_graph";
  public static final String GRAPH_DEFAULT_NAME = "graph";

  /**
   * Name of the default PG data source, read from the {@code DATA_SOURCE_NAME} environment variable.
   */
  public static final String DEFAULT_PG_DATASOURCE_NAME;

  public static final String JNDI_DATASOURCE_PREFIX = "java:comp/env/";
  static {
    // Runs once, at class initialization. The value is null when the variable is unset, and it
    // does not change later in the process even if the environment does.
    DEFAULT_PG_DATASOURCE_NAME = System.getenv("DATA_SOURCE_NAME");
  }

  /**
   * Negative, so it cannot collide with a real non-negative epoch timestamp.
   */
  public static final long LATEST_SNAPSHOT_TIMESTAMP = -1L;

  public static final String REMOTE_LOCATIONS_ALLOWED_ALL = "*";
  /**
   * Wraps the set as unmodifiable, so calling add or remove throws UnsupportedOperationException.
   */
  public static final Set<String> REMOTE_LOCATIONS_ALLOWED_VALUES =
      Collections.unmodifiableSet(Stream.of("https", "ftps").collect(Collectors.toSet()));

  /**
   * Together with the lower bound below, limits a compaction fraction to the range 0.0 to 1.0.
   */
  public static final double ARRAY_COMPACTION_UPPER_BOUND = 1.0;
  public static final double ARRAY_COMPACTION_LOWER_BOUND = 0.0;

  public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
  /**
   * Keeps the trailing space, so concatenating a token gives "Bearer abc".
   */
  public static final String BEARER_PREFIX = "Bearer ";

  public static final String VERTEX_PROVIDERS_VERSION_BLOCK = "vertex_providers";
  public static final String EDGE_PROVIDERS_VERSION_BLOCK = "edge_providers";
  /**
   * Uses -1 because it can never be a valid array or list index.
   */
  public static final int NO_PROVIDER_INDEX = -1;

  public static final String CONNECTION_POOL_KEY = "connection_pool";

  public static final String ENABLE_PER_USER_CONNECTION_INITIALIZATION =
      "enable_per_user_connection_initialization";

  public static final String KEYSTORE_PATH_KEY = "pgx.keystore_path";
  public static final String KEYSTORE_SECRET_KEY = "pgx.keystore_password";
  public static final String CONTROL_PLANE_PORT_KEY = "pgx.cp_port";
  public static final String CONTROL_PLANE_DN_KEY = "pgx.cp_distinguished_name";
  public static final String CLUSTER_PATH_PREFIX = "cluster/v1";
  public static final String CERTIFICATE_ATTRIBUTE_PATH = "javax.servlet.request.X509Certificate";
  public static final String LOCAL_PORT_ATTRIBUTE_PATH = "pgx.servlet.request.localPort";

  public static final String AUTH_EXCEPTIONS_KEY = "pgx.auth.exceptions";

  /**
   * Pattern.quote turns ";" into a literal-match regex, so String.split on "a;b" yields "a" and
   * "b".
   */
  public static final String AUTH_EXCEPTIONS_SEPARATOR = Pattern.quote(";");
}
