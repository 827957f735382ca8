/*
 * Starts the interactive shell: the base shell's imports are joined with this program's JDBC and
 * PGQL imports, and the shell is built with its own prompt, a continuation prompt and the raw
 * command-line arguments, then run.
 */
package oracle.pg.jshell;

import oracle.pgx.jshell.Shell;

import org.apache.commons.lang3.ArrayUtils;

public final class SombreroShell {
  public static final String PROMPT = "opg4j> ";
  public static final String[] IMPORTS = new String[] {"import ch.qos.logback.classic.Logger",
      "import java.sql.*", "import javax.sql.*",
      "import oracle.jdbc.*", "import oracle.pg.imports.*", "import oracle.pg.rdbms.GraphServer",
      "import oracle.pg.rdbms.pgql.PgqlConnection", "import oracle.pg.rdbms.pgql.jdbc.PgqlJdbcRdbmsDriver"};

  public static void main(String[] args) throws Exception {

    // The base imports come first, so they stay ahead of the extra ones in the combined array.
    String[] initialImports = ArrayUtils.addAll(Shell.IMPORTS, SombreroShell.IMPORTS);
    new Shell.ShellBuilder().withImports(initialImports).withPrompt(SombreroShell.PROMPT)
        .withContinuationPrompt("...> ")
        .withArguments(args).run();
  }
}
