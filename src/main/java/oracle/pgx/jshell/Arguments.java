/*
 * Defines the shell's command-line options and the public fields that receive their parsed values.
 * parseArgs registers each option on the given argparse4j parser, then parses into a fresh
 * instance whose annotated fields are filled by matching each @Arg dest to an option's destination
 * name. The product distribution and version are read first, because they feed the version string
 * and several help texts. The client configuration options default to the matching ClientConfig
 * field defaults, so an instance parsed without those flags still carries the client's standard
 * sizes, timeouts and mode.
 */
package oracle.pgx.jshell;

import java.io.File;
import java.util.Properties;

import oracle.pg.rdbms.GraphServer;
import oracle.pgx.config.ClientConfig.Field;
import net.sourceforge.argparse4j.annotation.Arg;
import net.sourceforge.argparse4j.inf.ArgumentGroup;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

/**
 * Handles the command-line arguments.
 */
public class Arguments {

  // public constants

  public static final String BASE_URL        = Field.BASE_URL.toKey();
  /**
   * These option names come from the ClientConfig field keys, so the flags are spelled like the
   * matching config keys.
   */
  public static final String TRUSTSTORE      = Field.TRUSTSTORE.toKey();
  public static final String KEYSTORE        = Field.KEYSTORE.toKey();
  public static final String NO_BANNER       = "no_banner";
  /**
   * Alias of the access token in the keystore that --keystore_auth_token reads.
   */
  public static final String AUTH_TOKEN_KEYSTORE_ALIAS = "AuthorizationToken";

  // pgx and embedded shell options

  @Arg
  public boolean help;

  /**
   * Stored as a plain boolean; the parser only records that --version was given, and the caller
   * decides what to print.
   */
  @Arg
  public boolean version;

  /**
   * Seconds; stays null when the flag is absent, and createSession passes that null on so the
   * server default applies.
   */
  @Arg(dest = "idle_timeout")
  public Long idleTimeoutSecs;

  /**
   * Seconds, with the same null-when-absent behaviour as the idle timeout.
   */
  @Arg(dest = "task_timeout")
  public Long taskTimeoutSecs;

  // pgx client/remote shell options

  @Arg(dest = "base_url")
  public String baseUrl;

  /**
   * When set, ArgumentHandler skips the username prompt and only the password is read from the
   * keystore or the console.
   */
  @Arg(dest = "username")
  public String username;

  // embedded shell options

  @Arg(dest = "pgx_conf")
  public File pgxConf;

  // pgx client/remote shell additional configurations

  @Arg(dest = "prefetch_size")
  public int prefetchSize;

  /**
   * Elements per upload request when sending big collections.
   */
  @Arg(dest = "upload_batch_size")
  public int uploadBatchSize;

  /**
   * Milliseconds, as stated in the option's help text.
   */
  @Arg(dest = "remote_future_timeout")
  public int remoteFutureTimeoutMillis;

  /**
   * Milliseconds to wait before polling again after a 202 - Accepted response.
   */
  @Arg(dest = "pending_retry_interval")
  public int pendingRetryIntervalMillis;

  // script

  @Arg
  public File script;

  /**
   * Collects every positional word after the script path; it may be empty.
   */
  @Arg(dest = "script_args")
  public String[] scriptArgs;

  /**
   * Only matters when a script is given.
   */
  @Arg(dest = "keep_running")
  public boolean keepRunning;

  // SSL options

  @Arg(dest = "truststore")
  public String truststore;

  /**
   * Serves as the source of the database password and, together with keystoreAuthToken, of the
   * access token.
   */
  @Arg(dest = "keystore")
  public String keystore;

  /**
   * True only when -n or --no_banner appears, since the option uses storeTrue with a default of
   * false.
   */
  @Arg(dest = NO_BANNER)
  public boolean noBanner;

  /**
   * Same storeTrue pattern as noBanner.
   */
  @Arg(dest = "no_connect")
  public boolean noConnect;

  /**
   * Forwarded to the client config to log all Control and Core calls.
   */
  @Arg
  public boolean cctrace;

  /**
   * Upper bound on HTTP connections the client opens.
   */
  @Arg(dest = "max_client_http_connections")
  public int maxConnections;

  /**
   * Kept as text; ArgumentHandler upper-cases it and resolves it with InteractionMode.valueOf, so
   * 'blocking' becomes BLOCKING and a name with no matching constant makes valueOf throw.
   */
  @Arg(dest = "client_server_interaction_mode")
  public String interactionMode;


  /**
   * Path to a Java keystore; createSession opens it, asking for its password as needed, and
   * registers it with the session.
   */
  @Arg(dest = "secret_store")
  public String secretStore;

  /**
   * Honoured only when keystore is also set; otherwise ArgumentHandler falls back to username and
   * password login.
   */
  @Arg(dest = "keystore_auth_token")
  public boolean keystoreAuthToken;

  /**
   * Forwarded unchanged to the client config.
   */
  @Arg(dest = "create_partitioned_graphs_with_graph_builder")
  public boolean createPartitionedGraphsWithGraphBuilder;

  /**
   * Registers all options on the parser and fills a new Arguments from args; argparse4j throws
   * ArgumentParserException for unknown flags, values of the wrong type or script and config paths
   * that fail the file checks.
   */
  public static Arguments parseArgs(ArgumentParser parser, String[] args)
      throws ArgumentParserException {

    Properties properties = GraphServer.getProductVersion();
    String productDistribution = properties.getProperty("distribution");
    String productVersion = properties.getProperty("sombrero_version");
    // With distribution D and version V, the version string reads 'D Shell V'.
    parser.version(productDistribution + " Shell " + productVersion);

    // Both are stored as booleans, so the caller decides what to print and when to exit.
    parser.addArgument("--help", "-h").action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("print the help and exit");
    parser.addArgument("--version").action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("show " + productDistribution + " version and exit");

    // Typed Long so an absent flag leaves the field null rather than zero.
    parser.addArgument("--idle_timeout").type(Long.class).help("after how many seconds the shell session will time out. If not set, server "
            + "default will be used. Note that overwriting the server default might be forbidden by PGX engine config.");
    parser.addArgument("--task_timeout").type(Long.class).help("after how many seconds tasks submitted by the shell session will time out. If not set, server "
            + "default will be used. Note that overwriting the server default might be forbidden by PGX engine config.");

    // Leaving this empty selects embedded mode; ArgumentHandler then requests no token.
    parser.addArgument("--" + BASE_URL, "-b").type(String.class).help("if a base url is given, an " + productDistribution + " remote shell "
        + "is started connecting to the given Oracle Graph Server web url. If no base url is given, Oracle Graph Server shell will "
        + "start in embedded mode, meaning a local PGX engine will be started, all requests being direct function calls instead of REST requests.");

    parser.addArgument("--" + NO_BANNER, "-n").type(boolean.class).action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("do not print a banner on shell start").setDefault(false);
    parser.addArgument("--no_connect").type(boolean.class).action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("if given, " + productDistribution + " shell will not start / connect to PGX " + "nor create a session").setDefault(false);

    // nargs '?' makes the script optional; when given, the path must name an existing regular file
    // that can be read at parse time.
    parser.addArgument("script").type(net.sourceforge.argparse4j.impl.Arguments.fileType().verifyIsFile().verifyCanRead()).nargs("?").help("path to a script to execute");
    // Because the optional script comes first, the first positional word is taken as the script
    // path and any further words go to script_args.
    parser.addArgument("script_args").nargs("*").help("arguments to be passed to script. Arguments can be accessed inside the script using the 'args' list variable.");
    parser.addArgument("--keep_running").action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("if set and a script is given, the shell will not exit after the given script finished executing successfully. If the given script throws an uncaught exception, the shell will terminate upon hitting that exception regardless of this flag.");

    parser.addArgument("--cctrace").action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("if set to true, log all Control and Core calls");
    // Read by createSession, not by the client config.
    parser.addArgument("--secret_store").type(String.class).help("path to the Java Keystore containing required secrets");

    ArgumentGroup embeddedShellOptions = parser.addArgumentGroup("optional embedded shell arguments");
    // Only checked for being a readable file here; createInstance opens it to start a local engine
    // when the instance is embedded and not yet running.
    embeddedShellOptions.addArgument("--pgx_conf", "-c").type(net.sourceforge.argparse4j.impl.Arguments.fileType().verifyIsFile().verifyCanRead()).help("path to PGX config file. If not set, Oracle Graph "
        + "Server looks at default locations. See the 'Using the In-Memory Graph Server (PGX)' section in the Property Graph Developer's "
        + "Guide.");

    ArgumentGroup authOptions = parser.addArgumentGroup("optional authentication arguments (client/remote " + "shell only)");
    // The password is read later by ArgumentHandler, from the keystore if one is given and
    // otherwise by prompting.
    authOptions.addArgument("--username", "-u").type(String.class).help("username to use for authentication. Password will be prompted.");
    authOptions.addArgument("--" + TRUSTSTORE, "-T").type(String.class).help("if connection is over SSL/TLS, this sets the path to the trust store for the server " + "certificate. This is equivalent to setting to Java system property "
        + "'javax.net.ssl.trustStore'. If set, the system property will be ignored.");
    authOptions.addArgument("--" + KEYSTORE, "-k").type(String.class).help("if server requires SSL/TLS client authentication, this sets the path to the keystore containing "
        + "the certificate to be sent to the server. This is equivalent to setting the Java system " + "property 'javax.net.ssl.keyStore'. A first access to the keystore "
        + "will be attempted without password and in case of failure the user will be prompted " + "for the password, which is equivalent to setting it in "
        + "'javax.net.ssl.keyStorePassword'. A second access will be attempted with this password " + "and this program will terminate in case of failure.");
    // The alias in the help text is the same constant ArgumentHandler uses for the keystore
    // lookup.
    authOptions.addArgument("--keystore_auth_token").action(net.sourceforge.argparse4j.impl.Arguments.storeTrue()).help("if a keystore path is set (using --" + KEYSTORE + "/-k), then read the authorization token from" + " that keystore using the alias \"" + AUTH_TOKEN_KEYSTORE_ALIAS + "\"");

    ArgumentGroup additionalClientConfig = parser.addArgumentGroup("optional client/remote shell arguments");

    // Each of these defaults is taken from the matching ClientConfig field, so omitting the flag
    // keeps the client's standard value.
    additionalClientConfig.addArgument("--prefetch_size").type(int.class)
        .help("number of elements to be downloaded per HTTP request when iterating over big "
            + "collections.").setDefault(Field.PREFETCH_SIZE.getDefaultVal());
    additionalClientConfig.addArgument("--upload_batch_size").type(int.class)
        .help("number of elements to be uploaded per request when "
            + "sending big collections to the server.")
        .setDefault(Field.UPLOAD_BATCH_SIZE.getDefaultVal());
    additionalClientConfig.addArgument("--remote_future_timeout").type(int.class)
        .help("timeout for GET requests waiting for a remote future to finish in milliseconds. "
            + "See HTTP SO_TIMEOUT.").setDefault(Field.REMOTE_FUTURE_TIMEOUT.getDefaultVal());
    additionalClientConfig.addArgument("--pending_retry_interval").type(int.class)
        .help(
            "how many milliseconds to wait before sending another request in case a GET request "
                + "for a PgxRemoteFuture receives a 202 - Accepted response.")
        .setDefault(Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL.getDefaultVal());
    additionalClientConfig.addArgument("--max_client_http_connections").type(int.class)
            .help("maximum number of connections to open to the Oracle Graph Server")
            .setDefault(Field.MAX_CLIENT_HTTP_CONNECTIONS.getDefaultVal());
    // The enum default is turned into text to match this option's String type.
    additionalClientConfig.addArgument("--client_server_interaction_mode").type(String.class)
            .help("client/server interaction mode. if 'async_polling' the Oracle Graph Client would"
                    + " poll the status of the future until it's completed. If 'blocking' the Oracle"
                    + " Graph Client would send a request to directly get the value of the future"
                    + " and the server would block until the future result is ready")
            .setDefault(Field.CLIENT_SERVER_INTERACTION_MODE.getDefaultVal().toString());
    // Typed boolean without storeTrue, so the flag needs an explicit value such as 'true'.
    additionalClientConfig.addArgument("--create_partitioned_graphs_with_graph_builder").type(boolean.class)
            .help("if true, the Graph Builder will create partitioned graphs")
            .setDefault(Field.CREATE_PARTITIONED_GRAPHS_WITH_GRAPH_BUILDER.getDefaultVal());


    // A new instance on each call; parseArgs fills its public fields from the parsed destinations.
    Arguments arguments = new Arguments();
    parser.parseArgs(args, arguments);
    return arguments;
  }

}
