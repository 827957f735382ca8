package oracle.pg.jshell;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;

import oracle.pg.rdbms.internal.onprem.TokenResponse;
import oracle.pgx.common.util.AuthCertUtils;
import oracle.pgx.common.util.AuthConsole;
import oracle.pgx.common.util.ErrorMessages;
import org.apache.commons.lang3.StringUtils;
import oracle.pgx.config.ClientConfig;
import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.config.InteractionMode;
import oracle.pgx.jshell.Arguments;
import oracle.pgx.jshell.Utils;

import org.apache.hc.client5.http.cookie.Cookie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the parsed command-line arguments into a ClientConfig. In remote mode it also gets an
 * access token through the TokenProvider, which may prompt the user on the console.
 */
public final class ArgumentHandler {
  private static final Logger LOG = LoggerFactory.getLogger(ArgumentHandler.class);
  private final Arguments arguments; // parsed command-line arguments
  private final AuthConsole console; // used to prompt user for username/password/keystore password
  private final TokenProvider tokenProvider;
  /**
   * Stays null until a token response arrives, so it is always null in embedded mode or before
   * buildClientConfig is called.
   */
  private Cookie stickyCookie;

  public ArgumentHandler(Arguments arguments, AuthConsole console, TokenProvider tokenProvider) {
    this.arguments = arguments;
    this.console = console;
    this.tokenProvider = tokenProvider;
  }

  /**
   * Builds the {@link ClientConfig} based on the parsed
   * {@link Arguments}
   *
   * @return a non-null {@link ClientConfig}
   * @throws IOException if the access token cannot be obtained
   * @throws ExecutionException if a credential cannot be read
   */
  public ClientConfig buildClientConfig() throws IOException, ExecutionException {

    // This is a JVM-wide system property, so it affects every later TLS connection in the process,
    // not only this client config.
    if (StringUtils.isNotEmpty(arguments.truststore)) {
      // Sets trustStore only if a value has been provided, otherwise leaves it unchanged.
      System.setProperty("javax.net.ssl.trustStore", arguments.truststore);
    }

    // The interaction mode is upper-cased before valueOf, so 'async_polling' maps to
    // ASYNC_POLLING. An unknown name throws IllegalArgumentException before any token prompt.
    // getToken runs last in the chain, after all other setters.
    ClientConfigBuilder builder =
        ClientConfigBuilder.forBaseUrl(arguments.baseUrl).setPrefetchSize(arguments.prefetchSize)
            .setUploadBatchSize(arguments.uploadBatchSize)
            .setRemoteFutureTimeout(arguments.remoteFutureTimeoutMillis)
            .setRemoteFuturePendingRetryInterval(arguments.pendingRetryIntervalMillis)
            .setEnableCctrace(arguments.cctrace)
            .setMaxClientHttpConnections(arguments.maxConnections)
            .setClientServerInteractionMode(
                InteractionMode.valueOf(arguments.interactionMode.toUpperCase()))
            .setCreatePartitionedGraphsWithGraphBuilder(
                arguments.createPartitionedGraphsWithGraphBuilder)
            .setAccessToken(getToken());
    return builder.build();
  }

  /**
   * Returns the cookie from the last token response. It is null until buildClientConfig has
   * obtained a token.
   */
  public Cookie getStickyCookie() {
    return stickyCookie;
  }

  /**
   * Returns null exactly when baseUrl is empty. Callers use a null token to tell embedded mode
   * from remote mode.
   */
  private String getToken() throws IOException, ExecutionException {
    if (StringUtils.isEmpty(arguments.baseUrl)) {
      // that means the shell is in embedded mode
      // no need to generate a token
      return null;
    }
    if (arguments.keystoreAuthToken && StringUtils.isNotEmpty(arguments.keystore)) {
      // the token is read from the keystore; the instance checks it with the server
      char[] token = getPasswordFromKeystore(arguments.keystore, Arguments.AUTH_TOKEN_KEYSTORE_ALIAS);
      if (token == null) {
        throw new ExecutionException("keystore " + arguments.keystore + " holds no entry "
            + Arguments.AUTH_TOKEN_KEYSTORE_ALIAS, null);
      }
      return new String(token);
    }
    if (StringUtils.isNotEmpty(arguments.username)) {
      // username was given; the password comes from the keystore or a prompt
      console.printf("\n");
      TokenResponse response = tokenProvider.getToken(arguments.baseUrl, arguments.username, getPassword());
      stickyCookie = response.getCookie();
      return response.getToken();
    }
    // no username given, so prompt for it
    console.printf("\n");
    // Java evaluates arguments left to right, so the username is prompted for before the password
    // is read.
    TokenResponse response = tokenProvider.getToken(arguments.baseUrl, promptUsername(), getPassword());
    stickyCookie = response.getCookie();
    return response.getToken();
  }

  /**
   * Reads the password: from the keystore specified in the <code>--keystore</code> option, if
   * present, or prompting user.
   */
  private char[] getPassword() throws ExecutionException, IOException {
    // When a keystore is given, no password prompt is shown, although opening the keystore itself
    // may prompt for its password.
    return StringUtils.isNotEmpty(arguments.keystore) ? getPasswordFromKeystore(arguments.keystore, Utils.DATABASE_PASSWORD_ALIAS) : promptPassword();
  }

  /**
   * Returns null when the keystore has no entry under the alias. For the database password alias
   * that null is passed on to the token provider as is.
   */
  private char[] getPasswordFromKeystore(String keystore, String alias) throws ExecutionException, IOException {
    char[] keystorePassword = getKeyStorePassword(keystore);
    try {
      String password =
          AuthCertUtils.getPasswordFromKeystore(keystore, keystorePassword, alias);
      return password == null ? null : password.toCharArray();
    } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
      LOG.error(e.getMessage());
      String message = "error reading password from keystore " + arguments.keystore;
      console.printf("%s\n", message);
      throw new ExecutionException(message, e);
    }
  }

  /**
   * Checks the password of the JKS keystore, prompting the user through the console if needed.
   *
   * @throws IllegalArgumentException in case the keystore cannot be opened
   * @return the password of the keystore
   */
  private char[] getKeyStorePassword(String keystore) throws ExecutionException {

    // Any failure here, including a wrong keystore password, surfaces as an unchecked exception
    // rather than an ExecutionException.
    try {
      return AuthCertUtils.checkJksKeystorePassword(keystore,console,true);
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot open keystore " + keystore, e);
    }
  }

  private String promptUsername() throws ExecutionException {
    return new String(promptValue("username", false));
  }

  private char[] promptPassword() throws ExecutionException {
    return promptValue("password", true);
  }

  /**
   * Only UnsupportedOperationException is turned into ExecutionException. The
   * IllegalStateException for a missing console propagates unchanged. The console is non-null
   * inside the catch, because the null check comes first.
   */
  private char[] promptValue(String value, boolean readAsSecret) throws ExecutionException {
    try {
      if (console == null) {
        throw new IllegalStateException(ErrorMessages.getMessage("NO_CONSOLE_AVAILABLE"));
      }
      // The prompt label is the value name, for example "password: ".
      console.printf("%s: ", value);
      return readAsSecret ? console.readRedacted() : console.readText().toCharArray();
    } catch (UnsupportedOperationException e) {
      LOG.error(e.getMessage());
      String message = "error reading " + value;
      console.printf("%s\n", message);
      throw new ExecutionException(message, e);
    }
  }
}
