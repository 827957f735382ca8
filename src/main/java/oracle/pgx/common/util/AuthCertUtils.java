package oracle.pgx.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Reads secrets from Java keystores.
 */
public final class AuthCertUtils {

  private AuthCertUtils() {
  }

  public static AuthConsole getSystemConsole() {
    return new AuthConsole(System.console(), System.in, System.out);
  }

  /**
   * Opens the keystore first with an empty password; when that fails and prompting is allowed,
   * asks for the password and opens it again, which must then succeed.
   *
   * @return the password that opens the keystore
   */
  public static char[] checkJksKeystorePassword(String keystorePath, AuthConsole console,
      boolean promptForPassword)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    char[] password = new char[0];
    try {
      KeyStore.getInstance(new File(keystorePath), password);
      return password;
    } catch (IOException e) {
      if (!promptForPassword || console == null) {
        throw e;
      }
    }
    console.printf("password for keystore %s: ", keystorePath);
    password = console.readRedacted();
    KeyStore.getInstance(new File(keystorePath), password);
    return password;
  }

  /**
   * Returns the secret stored under the alias as text, or null when there is no such entry.
   */
  public static String getPasswordFromKeystore(String keystorePath, char[] keystorePassword,
      String alias)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore = KeyStore.getInstance(new File(keystorePath), keystorePassword);
    if (!keyStore.containsAlias(alias)) {
      return null;
    }
    try {
      KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(keystorePassword));
      if (!(entry instanceof KeyStore.SecretKeyEntry)) {
        throw new KeyStoreException("entry " + alias + " is not a secret");
      }
      return new String(((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded(),
          StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new KeyStoreException("cannot read entry " + alias, e);
    }
  }
}
