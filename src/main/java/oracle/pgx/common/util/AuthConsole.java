package oracle.pgx.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Prompts the user: through the system console when there is one, else through standard input and
 * output.
 */
public class AuthConsole {

  private final Console console;
  private final InputStream in;
  private final PrintStream out;

  public AuthConsole(Console console, InputStream in, PrintStream out) {
    this.console = console;
    this.in = in;
    this.out = out;
  }

  public void printf(String format, Object... args) {
    if (console != null) {
      console.printf(format, args);
      console.flush();
    } else {
      out.printf(format, args);
      out.flush();
    }
  }

  public String readText() {
    return console != null ? console.readLine() : readLine();
  }

  /**
   * Reads without echo on a console; standard input cannot hide what is typed.
   */
  public char[] readRedacted() {
    if (console != null) {
      return console.readPassword();
    }
    String line = readLine();
    return line == null ? null : line.toCharArray();
  }

  /**
   * Reads byte by byte, so no input past the line is taken from the stream. Null at the end of the
   * input.
   */
  private String readLine() {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    try {
      int c = in.read();
      if (c < 0) {
        return null;
      }
      while (c >= 0 && c != '\n') {
        if (c != '\r') {
          line.write(c);
        }
        c = in.read();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return line.toString(StandardCharsets.UTF_8);
  }
}
