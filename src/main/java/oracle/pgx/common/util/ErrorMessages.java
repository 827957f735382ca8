package oracle.pgx.common.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Error message texts, kept in the ErrorMessages properties resource beside this class.
 */
public final class ErrorMessages {

  private static final ResourceBundle MESSAGES =
      ResourceBundle.getBundle("oracle.pgx.common.util.ErrorMessages");

  private ErrorMessages() {
  }

  public static String getMessage(String key, Object... args) {
    return MessageFormat.format(MESSAGES.getString(key), args);
  }
}
