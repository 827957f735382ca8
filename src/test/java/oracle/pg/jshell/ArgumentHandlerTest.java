/*
 * Unit tests for ArgumentHandler that need no real server. Each test builds an AuthConsole that
 * reads canned input and prints into a byte buffer, plus a login function that records its url,
 * user and password and answers with a fixed token and cookie. Tests start from remote() and
 * adjust its fields, then check what buildClientConfig yields, the cookie the handler keeps, what
 * was prompted and which logins happened. The last test instead calls GraphServer.generateToken
 * against the token server that SombreroShellTest starts.
 */
package oracle.pg.jshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.pg.rdbms.GraphServer;
import oracle.pg.rdbms.internal.onprem.TokenResponse;
import oracle.pgx.common.util.AuthConsole;
import oracle.pgx.common.util.Constants;
import oracle.pgx.jshell.Arguments;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArgumentHandlerTest {
  @TempDir
  Path dir;
  /**
   * Receives everything the console writes; the embedded-mode test expects it to stay empty,
   * meaning no prompt was shown.
   */
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Each call of the fake login appends {url, user, password}, so an empty list proves the handler
   * never tried to log in.
   */
  private final List<Object[]> logins = new ArrayList<>();
  /**
   * Every fake login returns this same instance, so assertSame can tell the handler kept the
   * cookie from the TokenResponse.
   */
  private final BasicClientCookie cookie = new BasicClientCookie("sticky", "1");

  /**
   * Input answers prompts line by line, so "pw\n" answers one password prompt and "" answers none;
   * the fake token is "token-" + user, e.g. "token-alice".
   */
  private ArgumentHandler handler(Arguments arguments, String input) {
    AuthConsole console = new AuthConsole(null,
        new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PrintStream(printed));
    return new ArgumentHandler(arguments, console, (url, user, password) -> {
      logins.add(new Object[] {url, user, password});
      return new TokenResponse("token-" + user, cookie);
    });
  }

  /**
   * The base url is never contacted, because login goes through the recording lambda; setting it
   * only makes the arguments describe a remote start.
   */
  private static Arguments remote(String username, String keystore) {
    Arguments arguments = new Arguments();
    arguments.baseUrl = "http://localhost:1";
    arguments.username = username;
    arguments.keystore = keystore;
    arguments.interactionMode = "blocking";
    return arguments;
  }

  @Test
  void embeddedModeHasNoTokenAndAsksNothing() throws Exception {
    Arguments arguments = remote("alice", null);
    // Clearing the base url selects embedded mode, where the test expects no token, no cookie, no
    // prompt and no login.
    arguments.baseUrl = null;
    arguments.truststore = "trust.p12";
    ArgumentHandler handler = handler(arguments, "");
    // The truststore argument is expected to become the JVM-wide javax.net.ssl.trustStore
    // property, so the old value is saved and restored in finally to keep other tests in this JVM
    // unaffected.
    String previous = System.getProperty("javax.net.ssl.trustStore");
    try {
      assertNull(handler.buildClientConfig().getAccessToken());
      assertEquals("trust.p12", System.getProperty("javax.net.ssl.trustStore"));
    } finally {
      // Clearing first covers the case where no property was set before.
      System.clearProperty("javax.net.ssl.trustStore");
      if (previous != null) {
        System.setProperty("javax.net.ssl.trustStore", previous);
      }
    }
    assertNull(handler.getStickyCookie());
    assertTrue(logins.isEmpty() && printed.size() == 0);
  }

  @Test
  void remoteModeKeepsStickyCookie() throws Exception {
    // The username is given, so the single input line answers only the password prompt.
    ArgumentHandler handler = handler(remote("alice", null), "pw\n");
    handler.buildClientConfig();
    assertSame(cookie, handler.getStickyCookie());
  }

  @Test
  void keystoreWithoutDatabasePasswordGivesNullPassword() throws Exception {
    // No alias is given, so the keystore holds no database password; "kspw" opens it, and the
    // login must receive null as its password (element 2).
    String keystore = SombreroShellTest.keystore(dir, "empty.p12", null, null).toString();
    handler(remote("alice", keystore), "kspw\n").buildClientConfig();
    assertNull(logins.get(0)[2]);
  }

  @Test
  void unreadableKeystoreFailsBeforeLogin() {
    // The file does not exist; the message names the path, and the empty login list shows the
    // keystore is opened before any login.
    IllegalArgumentException badKeystore = assertThrows(IllegalArgumentException.class,
        () -> handler(remote("alice", "missing.p12"), "").buildClientConfig());
    assertEquals("cannot open keystore missing.p12", badKeystore.getMessage());
    assertTrue(logins.isEmpty());
  }

  @Test
  void generateTokenReadsStickyCookie() throws Exception {
    // Uses the real token server; the cookie it returns must carry the sticky-cookie name
    // constant.
    String url = SombreroShellTest.startTokenServer(dir) + "/";
    TokenResponse response = GraphServer.generateToken(url, "alice", "secret".toCharArray());
    assertEquals(Constants.PGX_INSTANCE_STICKY_COOKIE_IDENTIFIER, response.getCookie().getName());
  }
}
