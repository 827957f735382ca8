/*
 * End-to-end tests that run SombreroShell in a separate JVM on the test classpath, write a whole
 * input text to its standard input, close it, and compare the merged output followed by "exit N".
 * A token server from standin.TokenServer, knowing alice with password secret, is started once per
 * class on a free loopback port. keystore() writes PKCS12 files whose password is kspw. The tests
 * cover help and version, embedded start with a PGX config, scripts, no-connect mode, remote login
 * by prompt or keystore, and secret stores; ArgumentHandlerTest reuses startTokenServer and
 * keystore.
 */
package oracle.pg.jshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import javax.crypto.spec.SecretKeySpec;

import oracle.pg.rdbms.GraphServer;
import oracle.pgx.jshell.Arguments;
import oracle.pgx.jshell.Utils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TokenServer;

/**
 * Runs the shell as the launcher does, in a new JVM, feeding its standard input.
 */
class SombreroShellTest {
  @TempDir
  static Path dir;
  static String baseUrl;

  @BeforeAll
  static void start() throws Exception {
    baseUrl = startTokenServer(dir);
  }

  /** Starts a token server knowing alice (password secret); gives its base url. */
  static String startTokenServer(Path dir) throws Exception {
    int port;
    // Port 0 asks the system for a free port; the socket is closed again so that the token server
    // can bind the same number.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    Path users = Files.writeString(dir.resolve("users.properties"), "alice=secret\n");
    // start() continues right after this call, so main must return while the server keeps
    // answering.
    TokenServer.main(new String[] {String.valueOf(port), users.toString()});
    return "http://127.0.0.1:" + port;
  }

  /** A PKCS12 keystore with password "kspw", holding the secret under the alias when given. */
  static Path keystore(Path dir, String name, String alias, String secret) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    // Loading with null gives a new, empty keystore.
    keyStore.load(null, null);
    // With a null alias the keystore stays empty, which is the "no database password" case.
    if (alias != null) {
      // The secret's UTF-8 bytes are stored as an AES key entry, guarded by the same password as
      // the store.
      keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(
          new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES")),
          new KeyStore.PasswordProtection("kspw".toCharArray()));
    }
    Path path = dir.resolve(name);
    try (OutputStream out = Files.newOutputStream(path)) {
      keyStore.store(out, "kspw".toCharArray());
    }
    return path;
  }

  /** Output and exit status (last line) of the shell. */
  static String shell(String input, String... args) throws Exception {
    // Uses the executable of the running JVM, or "java" from the path if that is unknown;
    // TieredStopAtLevel=1 limits JIT compilation to the first tier, which shortens startup.
    List<String> command = new ArrayList<>(List.of(
        ProcessHandle.current().info().command().orElse("java"), "-XX:TieredStopAtLevel=1", "-cp",
        System.getProperty("java.class.path"), SombreroShell.class.getName()));
    command.addAll(List.of(args));
    // Standard error is merged in, so exception text appears in the returned output.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Closing stdin after the whole input gives the shell end of input once it has read the last
    // line.
    try (OutputStream in = process.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.UTF_8));
    }
    // readAllBytes blocks until the process closes its output; the 60-second wait then only
    // confirms that it has exited.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // The status follows the output directly, e.g. "args [a, b] true\nexit 0".
    return output + "exit " + process.exitValue();
  }

  @Test
  void helpPrintsUsageAndExits() throws Exception {
    // The "1+1" input must not be evaluated: help prints and exits before any prompt.
    String out = shell("1+1\n", "--help");
    assertTrue(out.startsWith("usage: "), out);
    assertTrue(out.contains("--pgx_conf PGX_CONF") && out.endsWith("exit 0"), out);
    assertFalse(out.contains("opg4j>"), out);
  }

  @Test
  void versionPrintsDistributionAndVersion() throws Exception {
    Properties version = GraphServer.getProductVersion();
    // The whole output must be exactly "<distribution> Shell <version>" on one line.
    assertEquals(version.getProperty("distribution") + " Shell "
        + version.getProperty("sombrero_version") + "\nexit 0", shell("", "--version"));
  }

  @Test
  void embeddedStartEvaluatesJavaWithBoundVariables() throws Exception {
    // "int x = 1 +" continues on the next line with a "...>" prompt. Snippet ids count every
    // snippet, so the last expression is $5. GraphServer0 comes from the class name plus
    // Connection.TRANSACTION_NONE, which is 0, which shows both names are imported.
    String out = shell("session.getGraphs(Namespace.PUBLIC)\n"
            + "int x = 1 +\n2;\nGraphServer.class.getSimpleName() + Connection.TRANSACTION_NONE\n"
            + "var g = session.readGraphWithProperties(\"src/test/resources/pgx/social.json\");\n"
            + "session.queryPgql(\"SELECT n FROM MATCH (n) ON Social\").next() && g.getName() != null\n",
        "--pgx_conf", "src/test/resources/pgx/engine.json", "--idle_timeout", "60",
        "--task_timeout", "30");
    Properties version = GraphServer.getProductVersion();
    // The banner is printed in red by Utils.red before the version.
    assertTrue(out.startsWith(Utils.red(version.getProperty("distribution") + " Shell ")
        + version.getProperty("sombrero_version")), out);
    // Echoed input lines end with "\r\n", while the result lines follow them.
    assertTrue(out.contains("opg4j> session.getGraphs(Namespace.PUBLIC)\r\n$1 ==> [Social]"), out);
    assertTrue(out.contains("...> 2;\r\nx ==> 3") && out.contains("==> \"GraphServer0\""), out);
    assertTrue(out.contains("$5 ==> true"), out);
    assertFalse(out.contains("Error") || out.contains("Exception"), out);

    // Without --pgx_conf the Social graph listed in the first run is absent, so the list is empty;
    // --no_banner makes the prompt the first output.
    out = shell("session.getGraphs(Namespace.PUBLIC)\n", "--no_banner");
    assertTrue(out.startsWith("opg4j> ") && out.contains("$1 ==> []"), out);
  }

  @Test
  void scriptRunsWithArgsAndExitsUnlessKeptRunning() throws Exception {
    // The script prints its args list and whether a session variable is bound.
    Path script = Files.writeString(dir.resolve("args.jsh"),
        "System.out.println(\"args \" + args + \" \" + (session != null));\n");
    // Words after the script path become its args; the shell exits after the script, so the "1 +
    // 1" input is never read.
    String out = shell("1 + 1\n", "-n", script.toString(), "a", "b");
    assertEquals("args [a, b] true\nexit 0", out);

    // With --keep_running the prompt follows the script and standard input is evaluated.
    out = shell("1 + 1\n", "-n", "--keep_running", script.toString(), "a");
    assertTrue(out.startsWith("args [a] true\nopg4j> 1 + 1") && out.contains("==> 2"), out);
  }

  @Test
  void scriptExceptionEndsTheShellAndExitGivesItsStatus() throws Exception {
    Path script = Files.writeString(dir.resolve("fail.jsh"), "System.out.println(\"one\");\n"
        + "if (true) throw new IllegalStateException(\"boom\");\nSystem.out.println(\"three\");\n");
    // In both runs the exception ends the shell with status 1 even under --keep_running: "three"
    // is never printed and no prompt appears.
    for (String keepRunning : List.of("--no_banner", "--keep_running")) {
      String out = shell("1 + 1\n", "-n", "--no_connect", keepRunning, script.toString());
      assertTrue(out.startsWith("one\n") && out.contains("IllegalStateException: boom"), out);
      assertTrue(out.endsWith("exit 1") && !out.contains("three") && !out.contains("opg4j>"), out);
    }
    // An exception typed at the prompt only prints; evaluation goes on, and /exit 3 sets the exit
    // status.
    String out = shell("throw new RuntimeException(\"typed\")\n1 + 1\n/exit 3\n", "-n", "--no_connect");
    assertTrue(out.contains("RuntimeException: typed") && out.contains("==> 2") && out.endsWith("exit 3"), out);
  }

  @Test
  void noConnectGivesPromptWithoutInstanceOrSession() throws Exception {
    // With --no_connect, args is bound to an empty list, instance is not defined, and no variables
    // listing is printed.
    String out = shell("args\ninstance\n", "--no_connect");
    assertTrue(out.contains("opg4j> args\r\nargs ==> []"), out);
    assertTrue(out.contains("cannot find symbol\n|    symbol:   variable instance"), out);
    assertFalse(out.contains("Variables"), out);
  }

  @Test
  void remoteStartLogsInAtTheTokenServer() throws Exception {
    // With a username given, only the password is asked; the output starts with an empty line
    // before the prompt.
    String out = shell("secret\n", "-b", baseUrl, "--username", "alice", "-n");
    assertTrue(out.startsWith("\npassword: opg4j> "), out);

    // Without a username, both the username and the password are asked.
    out = shell("alice\nsecret\n", "-b", baseUrl, "-n");
    assertTrue(out.startsWith("\nusername: password: opg4j> "), out);

    // A keystore holding DatabasePassword replaces the password prompt with one for the keystore
    // password.
    Path keystore = keystore(dir, "login.p12", "DatabasePassword", "secret");
    out = shell("kspw\n", "-b", baseUrl, "-u", "alice", "-k", keystore.toString(), "-n");
    assertTrue(out.startsWith("\npassword for keystore " + keystore + ": opg4j> "), out);

    // A wrong password yields a 401 with the server message, no prompt and a nonzero exit.
    out = shell("wrong\n", "-b", baseUrl, "-u", "alice", "-n");
    assertTrue(out.contains("401") && out.contains("invalid username or password"), out);
    assertFalse(out.contains("opg4j>") || out.endsWith("exit 0"), out);

    // An invalid interaction mode fails with IllegalArgumentException before any password prompt.
    out = shell("secret\n", "-b", baseUrl, "-u", "alice", "--client_server_interaction_mode", "x");
    assertTrue(out.contains("IllegalArgumentException"), out);
    assertFalse(out.contains("password") || out.contains("opg4j>"), out);
  }

  @Test
  void keystoreAuthTokenIsCheckedWithoutLogin() throws Exception {
    // A token fetched directly is stored under the auth-token alias; with --keystore_auth_token no
    // username is asked and the session is usable.
    String token = GraphServer.generateToken(baseUrl, "alice", "secret".toCharArray()).getToken();
    Path keystore = keystore(dir, "token.p12", Arguments.AUTH_TOKEN_KEYSTORE_ALIAS, token);
    String out = shell("kspw\nsession.getId() != null\n", "-b", baseUrl, "-k", keystore.toString(),
        "--keystore_auth_token", "-n");
    assertTrue(out.startsWith("password for keystore " + keystore + ": opg4j> ") && out.contains("==> true"), out);

    // A keystore without the token alias fails with a message naming the missing entry, before any
    // prompt.
    keystore = keystore(dir, "password.p12", "DatabasePassword", "secret");
    out = shell("kspw\n", "-b", baseUrl, "-k", keystore.toString(), "--keystore_auth_token", "-n");
    assertTrue(out.contains("holds no entry AuthorizationToken") && !out.contains("opg4j>"), out);
  }

  @Test
  void secretStoreIsRegisteredAfterAskingItsPassword() throws Exception {
    Path keystore = keystore(dir, "secrets.p12", "DatabasePassword", "secret");
    // The secret store's password is asked before the prompt appears.
    String out = shell("kspw\nsession.getId()\n", "--secret_store", keystore.toString(), "-n");
    assertTrue(out.startsWith("password for keystore " + keystore + ": opg4j> "), out);

    // A wrong keystore password stops the shell with "cannot open secret store".
    out = shell("wrong\n", "--secret_store", keystore.toString(), "-n");
    assertTrue(out.contains("cannot open secret store") && !out.contains("opg4j>"), out);
  }
}
