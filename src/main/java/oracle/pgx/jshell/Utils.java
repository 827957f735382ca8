/*
 * Startup helpers for the shell. createInstance turns parsed arguments into a client config
 * through ArgumentHandler, then obtains either a remote instance tied to a realm client carrying
 * the access token and sticky cookie or a token-less one, and starts a local engine when the
 * instance is embedded and idle. createSession opens a session on that instance, can register a
 * secret keystore with it, and closes it at JVM exit. The remaining methods print the version
 * banner and hints, wrap text in ANSI codes except on Windows, and split argument strings on
 * whitespace.
 */
package oracle.pgx.jshell;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.pg.jshell.ArgumentHandler;
import oracle.pg.jshell.GraphServerTokenProvider;
import oracle.pg.rdbms.GraphServer;
import oracle.pg.rdbms.internal.onprem.GraphRealmClient;
import oracle.pg.rdbms.internal.onprem.GraphServerClient;
import oracle.pgx.api.Analyst;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.common.util.AuthCertUtils;
import org.apache.commons.lang3.SystemUtils;
import oracle.pgx.config.ClientConfig;
import oracle.pgx.realm.client.RealmClient;

import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utility and helper methods.
 */
public class Utils {

  private static final Logger LOG = LoggerFactory.getLogger(Utils.class);

  /**
   * Alias under which ArgumentHandler looks up the database password in the --keystore file.
   */
  public static final String DATABASE_PASSWORD_ALIAS = "DatabasePassword";

  private static final String ESC = "\u001b";
  private static final String RED = "31";
  private static final String BLACK = "0";
  private static final String BOLD = "1";
  private static final String RESET = "0";
  private static final String RED_COMMAND = ESC + "[" + RED + "m";
  /**
   * Parameters 0;1 reset any earlier attributes and then switch on bold.
   */
  private static final String BOLD_COMMAND = ESC + "[" + BLACK + ";" + BOLD + "m";
  private static final String RESET_COMMAND = ESC + "[" + RESET + "m";

  private static final String SERVER_DISTRIBUTION = "Oracle Graph Server";
  private static final String CLIENT_DISTRIBUTION = "Oracle Graph Client";

  public static ServerInstance createInstance(Arguments arguments)
    throws ExecutionException, InterruptedException, IOException {

    // The system console is passed so ArgumentHandler can prompt for a username, a password or a
    // keystore password.
    ArgumentHandler converter = new ArgumentHandler(arguments, AuthCertUtils.getSystemConsole(),
                                                    new GraphServerTokenProvider());
    ClientConfig clientConfig = converter.buildClientConfig();
    String token = clientConfig.getAccessToken();
    ServerInstance instance;
    Cookie cookie = converter.getStickyCookie();
    // With no access token, as in embedded mode without a base URL, the instance is created from
    // the config alone.
    if(token != null){
      GraphServerClient client = new GraphServerClient(HttpClients.createDefault());
      // The realm client reuses the sticky cookie from the token request, which stays null when
      // the token was read from the keystore.
      RealmClient realmClient = new GraphRealmClient(client, clientConfig.getBaseUrl(), token,cookie);
      instance = Pgx.getInstance(clientConfig, realmClient);
    } else {
      instance = Pgx.getInstance(clientConfig);
    }
    // Only an embedded instance whose engine is not yet running gets started; a remote instance is
    // returned as it is.
    if (instance.isEmbeddedInstance() && !instance.isEngineRunning()) {
      if (arguments.pgxConf != null) {
        // try-with-resources closes the config stream once startEngine returns or throws.
        try (InputStream is = new FileInputStream(arguments.pgxConf)) {
          instance.startEngine(is);
        }
      } else {
        instance.startEngine();
      }
    }
    return GraphServer.addVersionInfo(instance);
  }

  public static PgxSession createSession(ServerInstance instance, Arguments arguments)
    throws ExecutionException, InterruptedException {

    
    // The session is named "OPGShell"; null timeouts are passed through, and both values are taken
    // as seconds.
    PgxSession session = instance.createSession("OPGShell",
            arguments.idleTimeoutSecs, arguments.taskTimeoutSecs, TimeUnit.SECONDS);

    String secretStore = arguments.secretStore;
    if (secretStore != null) {
      try {
        // use AuthCertUtils.getSystemConsole instead of System.console().
        char[] password = AuthCertUtils.checkJksKeystorePassword(secretStore, AuthCertUtils.getSystemConsole(), true);
        session.registerKeystore(secretStore, password);
      } catch (IOException | KeyStoreException |
               NoSuchAlgorithmException | CertificateException e) {
        // Any IO or keystore error while opening the secret store is rethrown as an
        // ExecutionException that keeps the cause.
        throw new ExecutionException("cannot open secret store", e);
      }
    }
    
    // Close session before the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      if (session != null) {
        session.close();
      }
    }));
    return session;
  }

  public static Analyst createAnalyst(PgxSession session) {
    return session.createAnalyst();
  }

  public static void printVersionBanner(ServerInstance instance)
      throws ExecutionException, InterruptedException {
    if (instance != null) {
      Map<String, String> versionInfo = instance.getVersion().getDisplayFields();
      // When the display fields hold the server distribution key, the server banner is printed;
      // otherwise the client entry is used.
      if (versionInfo.containsKey(SERVER_DISTRIBUTION)) {
        // connecting to OPG server
        System.out.println(red(SERVER_DISTRIBUTION + " Shell ") + versionInfo.get(SERVER_DISTRIBUTION));
      } else {
        // connecting to OPG client
        System.out.println(red(CLIENT_DISTRIBUTION + " Shell ")
                + versionInfo.get(CLIENT_DISTRIBUTION));
      }
    } else {
      // no instance available, use the local product version
      Properties properties = GraphServer.getProductVersion();
      // Same properties and format that parseArgs uses for the version string.
      String productDistribution = properties.getProperty("distribution");
      String productVersion = properties.getProperty("sombrero_version");
      System.out.println(red(productDistribution + " Shell ") + productVersion);
    }
  }

  public static void printHelpInfo() {
    System.out.println("For an introduction type: " + bold("/help intro"));
  }

  public static void printAvailableVariables() {
    String instance = bold("instance");
    String session = bold("session");
    String analyst = bold("analyst");
    System.out.println("Variables " + instance + ", " + session + ", and " + analyst
        + " ready to use.");
  }

  public static String red(String text) {
    // Windows consoles get plain text; elsewhere, red("X") yields ESC[31m, then X, then ESC[0m.
    if (SystemUtils.IS_OS_WINDOWS) {
      return text;
    } else {
      return RED_COMMAND + text + RESET_COMMAND;
    }
  }

  public static String bold(String text) {
    if (SystemUtils.IS_OS_WINDOWS) {
      return text;
    } else {
      return BOLD_COMMAND + text + RESET_COMMAND;
    }
  }

  public static String[] splitArgs(String args) {
    String[] argsArray;
    if (args.length() == 0) {
      argsArray = new String[0];
    } else {
      // Splits on runs of whitespace, so "a  b" gives [a, b]; the empty check above avoids the
      // [""] that splitting an empty string would return.
      argsArray = args.split("\\s+");
    }
    return argsArray;
  }

}
