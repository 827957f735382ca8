/*
 * Starts the JDK jshell tool with snippets executing in this JVM. ShellBuilder.run parses the
 * arguments and, unless told not to, connects and stores the instance, session and analyst in
 * static fields. A first silent tool run defines and retains a feedback mode with the prompts. A
 * startup file then declares snippet variables that read those fields. With a script, an end file
 * follows it, and the inScript and scriptFailed flags, shared with ScriptExecution, make the first
 * uncaught exception in the script end the process.
 */
package oracle.pgx.jshell;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdk.jshell.execution.LocalExecutionControl;
import jdk.jshell.spi.ExecutionControl;
import jdk.jshell.spi.ExecutionControlProvider;
import jdk.jshell.spi.ExecutionEnv;
import jdk.jshell.tool.JavaShellToolBuilder;
import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import oracle.pgx.api.Analyst;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;

/**
 * Java shell on the JDK's jshell tool. Snippets run in this JVM and read the variables below.
 */
public class Shell {
  /**
   * Written without semicolons, the form the startup file needs: run appends one to each and drops
   * any that isAvailable rejects.
   */
  public static final String[] IMPORTS = new String[] {"import oracle.pgx.api.*",
      "import oracle.pgx.config.*", "import oracle.pgx.common.types.*"};

  /**
   * Static so that snippets, running locally in this JVM, read these same objects through the
   * startup declarations; with no connection they stay null.
   */
  public static ServerInstance instance;
  public static PgxSession session;
  public static Analyst analyst;
  /**
   * Script arguments; an empty list when none are given.
   */
  public static List<String> args;

  /**
   * One name for the execution provider, the feedback mode and its prompts, matched by the
   * --execution and --feedback options.
   */
  private static final String MODE = "shell";

  /**
   * Set while the script runs; the first uncaught exception in it ends the shell before the next
   * snippet is loaded.
   */
  private static volatile boolean inScript;
  /**
   * Set on an exception while inScript is true, and checked at the next load.
   */
  private static volatile boolean scriptFailed;

  /**
   * Called by the snippet that follows the script.
   */
  public static void endScript() {
    // Exceptions after this point are reported as usual without ending the shell.
    inScript = false;
  }

  /**
   * Local execution (registered as "shell") that ends the shell after an exception of the script.
   */
  public static class ScriptExecution implements ExecutionControlProvider {
    @Override
    public String name() {
      // Must equal the --execution value for the tool to choose this provider.
      return MODE;
    }

    @Override
    public ExecutionControl generate(ExecutionEnv env, Map<String, String> parameters) {
      return new LocalExecutionControl() {
        @Override
        public void load(ClassBytecodes[] classes) throws ClassInstallException,
            NotImplementedException, EngineTerminationException {
          // The exit comes at the next load, after the tool has reported the failing snippet; the
          // flushes keep buffered output from being lost.
          if (scriptFailed) {
            System.out.flush();
            System.err.flush();
            System.exit(1);
          }
          super.load(classes);
        }

        @Override
        public String invoke(String className, String methodName) throws RunException,
            EngineTerminationException, InternalException {
          try {
            return super.invoke(className, methodName);
          } catch (UserException e) {
            // Assigned rather than only set, so an exception outside the script leaves it false;
            // rethrowing lets the tool report the exception.
            scriptFailed = inScript;
            throw e;
          }
        }
      };
    }
  }

  /**
   * Whether an import statement compiles here: its class or package can be found.
   */
  static boolean isAvailable(String importStatement) {
    // Takes the text after the last space: "import oracle.pgx.api.*" gives oracle.pgx.api.*, whose
    // package oracle.pgx.api is looked up as the resource oracle/pgx/api.
    String name = importStatement.substring(importStatement.lastIndexOf(' ') + 1);
    ClassLoader loader = Shell.class.getClassLoader();
    if (name.endsWith(".*")) {
      String pkg = name.substring(0, name.length() - 2);
      // A package counts when the class loader finds its directory or when a boot-layer module
      // contains it.
      return loader.getResource(pkg.replace('.', '/')) != null
          || ModuleLayer.boot().modules().stream().anyMatch(m -> m.getPackages().contains(pkg));
    }
    try {
      // Loads without initializing, so no static initializer runs for the check.
      Class.forName(name, false, loader);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Defaults: no imports, "> " for both prompts and no arguments.
   */
  public static class ShellBuilder {
    private String[] imports = new String[0];
    private String prompt = "> ";
    private String continuationPrompt = "> ";
    private String[] arguments = new String[0];

    public ShellBuilder withImports(String[] imports) {
      this.imports = imports;
      return this;
    }

    public ShellBuilder withPrompt(String prompt) {
      this.prompt = prompt;
      return this;
    }

    public ShellBuilder withContinuationPrompt(String continuationPrompt) {
      this.continuationPrompt = continuationPrompt;
      return this;
    }

    public ShellBuilder withArguments(String[] arguments) {
      this.arguments = arguments;
      return this;
    }

    public void run() throws Exception {
      ArgumentParser parser = ArgumentParsers.newFor("shell").addHelp(false).build();
      Arguments parsed;
      try {
        parsed = Arguments.parseArgs(parser, arguments);
      } catch (ArgumentParserException e) {
        // Prints the parse error; the return after exit only lets the compiler see parsed as
        // assigned.
        parser.handleError(e);
        System.exit(1);
        return;
      }
      // Help and version return before any connection is made.
      if (parsed.help) {
        parser.printHelp();
        return;
      }
      if (parsed.version) {
        parser.printVersion();
        return;
      }
      args = parsed.scriptArgs == null ? List.of() : Arrays.asList(parsed.scriptArgs);
      // With noConnect the static fields stay null and the startup declares no variables for them.
      if (!parsed.noConnect) {
        instance = Utils.createInstance(parsed);
        session = Utils.createSession(instance, parsed);
        analyst = Utils.createAnalyst(session);
      }
      if (!parsed.noBanner) {
        Utils.printVersionBanner(instance);
        Utils.printHelpInfo();
        if (!parsed.noConnect) {
          Utils.printAvailableVariables();
        }
      }

      // modes cannot be set from a startup file: a first, silent run retains one in the map
      Map<String, String> persistence = new HashMap<>();
      // Copies the normal mode quietly, sets both prompts in double quotes, retains the mode and
      // exits.
      String setMode = "/set mode " + MODE + " normal -quiet\n/set prompt " + MODE + " \"" + prompt
          + "\" \"" + continuationPrompt + "\"\n/set mode " + MODE + " -retain\n/exit\n";
      PrintStream silent = new PrintStream(OutputStream.nullOutputStream());
      // The commands are the only input, output is discarded and --no-startup skips the default
      // snippets, so this run shows and loads nothing.
      JavaShellToolBuilder.builder().persistence(persistence)
          .in(new ByteArrayInputStream(setMode.getBytes(StandardCharsets.UTF_8)),
              InputStream.nullInputStream())
          .out(silent).err(silent).run("--execution", "local", "--no-startup");
      // Keeps the retained mode but drops the HISTORY entries, so the silent commands do not reach
      // the user's history.
      persistence.keySet().removeIf(key -> key.startsWith("HISTORY"));

      StringBuilder startup = new StringBuilder();
      // Each import that resolves gets its semicolon; the others are left out instead of failing
      // at startup.
      for (String importStatement : imports) {
        if (isAvailable(importStatement)) {
          startup.append(importStatement).append(";\n");
        }
      }
      if (!parsed.noConnect) {
        // Fully qualified types let these lines compile even when imports were dropped; each
        // variable reads the static field set above.
        startup.append("oracle.pgx.api.ServerInstance instance = oracle.pgx.jshell.Shell.instance;\n")
            .append("oracle.pgx.api.PgxSession session = oracle.pgx.jshell.Shell.session;\n")
            .append("oracle.pgx.api.Analyst analyst = oracle.pgx.jshell.Shell.analyst;\n");
      }
      startup.append("java.util.List<String> args = oracle.pgx.jshell.Shell.args;\n");
      Path startupFile = Files.createTempFile("shell-startup", ".jsh");
      Path endFile = Files.createTempFile("shell-end", ".jsh");
      // Removed when the JVM exits, including through the System.exit calls here.
      startupFile.toFile().deleteOnExit();
      endFile.toFile().deleteOnExit();
      Files.writeString(startupFile, startup);
      // Runs after the script: endScript clears inScript, and /exit then ends the shell unless
      // keepRunning is set.
      Files.writeString(endFile, "oracle.pgx.jshell.Shell.endScript();\n" + (parsed.keepRunning ? "" : "/exit\n"));
      // The class path lets snippets compile against this application's classes; DEFAULT keeps
      // jshell's default snippets ahead of the generated startup file.
      List<String> options = new ArrayList<>(List.of("--execution", MODE, "--class-path",
          System.getProperty("java.class.path"), "--startup", "DEFAULT", "--startup",
          startupFile.toString(), "--feedback", MODE));
      // The script and then the end file load after startup; inScript is set before start so the
      // script's first exception counts.
      if (parsed.script != null) {
        inScript = true;
        options.add(parsed.script.getPath());
        options.add(endFile.toString());
      }
      JavaShellToolBuilder tool = JavaShellToolBuilder.builder().persistence(persistence);
      if (System.console() == null) {
        // given System.in itself, the tool reads the file descriptor and misses what System.in
        // has buffered already (input after a password prompt)
        tool.in(new FilterInputStream(System.in) {}, System.in);
      }
      // A nonzero status from the tool becomes the process exit status.
      int status = tool.start(options.toArray(new String[0]));
      if (status != 0) {
        System.exit(status);
      }
    }
  }
}
