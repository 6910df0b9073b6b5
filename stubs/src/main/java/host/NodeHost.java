/*
 * Host example, a stand-in for the node and its admin tool: it loads the tunable component as the
 * node does, then runs admin commands read from standard input, one a line, as
 * "<command> <target> [parameter=value ...]", and prints each result. At the end of input it
 * terminates the component. The node's engines are named by the system property node.engines.
 */
package host;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Parameter;
import com.kabira.platform.management.Target;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeHost {
    /** Notifier of the component that the node loads */
    static final String COMPONENT_NOTIFIER = "com.tibco.ep.dtm.administration.tunable.TunableNotifier";

    /**
     * Result of an admin command: column headings with rows, or a failure message.
     */
    public record Result(List<String> columns, List<String[]> rows, String failure) {
        static Result failed(String message) {
            return new Result(List.of(), List.of(), message);
        }
    }

    private NodeHost() {
    }

    /**
     * Runs one admin command through the registered target's @Command method.
     * @param line The command, as "command target [parameter=value ...]".
     * @return The result; an unknown target, command or parameter, or a missing required
     *     parameter, is a failure.
     */
    public static Result execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            return Result.failed("Usage: <command> <target> [parameter=value ...]");
        }
        Class<? extends Target> targetClass = Target.getTarget(words[1]);
        if (targetClass == null) {
            return Result.failed("No such target '" + words[1] + "'");
        }
        Map<String, String> arguments = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if (pair.length != 2) {
                return Result.failed("Parameter '" + words[i] + "' must be given as name=value");
            }
            arguments.put(pair[0], pair[1]);
        }
        Method command = null;
        for (Method m : targetClass.getMethods()) {
            if (m.getName().equals(words[0]) && m.isAnnotationPresent(Command.class)) {
                command = m;
            }
        }
        if (command == null) {
            return Result.failed("No such command '" + words[0] + "' for target '" + words[1] + "'");
        }
        java.lang.reflect.Parameter[] parameters = command.getParameters();
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i].getAnnotation(Parameter.class);
            values[i] = arguments.remove(parameter.name());
            if (values[i] == null && parameter.required()) {
                return Result.failed("Missing required parameter '" + parameter.name() + "'");
            }
        }
        if (!arguments.isEmpty()) {
            return Result.failed("No such parameter " + arguments.keySet() + " for command '" + words[0] + "'");
        }
        try {
            Target target = targetClass.getDeclaredConstructor().newInstance();
            command.invoke(target, values);
            if (target.getFailure() != null) {
                return Result.failed(target.getFailure());
            }
            if (!target.isComplete()) {
                return Result.failed("Command '" + words[0] + "' did not complete");
            }
            List<String> columns = new ArrayList<>();
            for (ColumnInfo column : target.getColumns()) {
                columns.add(column.getName());
            }
            return new Result(columns, target.getRows(), null);
        } catch (InvocationTargetException e) {
            return Result.failed("Command '" + words[0] + "' threw " + e.getCause());
        } catch (ReflectiveOperationException e) {
            return Result.failed("Cannot run command '" + words[0] + "': " + e);
        }
    }

    /**
     * Loads the component, runs the admin commands on standard input and terminates the component.
     * @param args Not used.
     * @throws Exception If the component cannot be loaded or the input read.
     */
    public static void main(String[] args) throws Exception {
        Constructor<?> constructor = Class.forName(COMPONENT_NOTIFIER).getDeclaredConstructor();
        constructor.setAccessible(true);
        Notifier notifier = (Notifier) constructor.newInstance();
        // Only this call and postConfigurationTerminate after the input loop are made. The
        // platform node also calls postConfigurationInitialize and preConfigurationTerminate
        // around configuration activation, so any code the notifier puts in those two methods
        // never runs under this host.
        notifier.preConfigurationInitialize();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.trim());
            Result result = execute(line);
            if (result.failure() != null) {
                System.out.println("Command failed: " + result.failure());
                continue;
            }
            print(result);
        }

        notifier.postConfigurationTerminate();
    }

    private static void print(Result result) {
        if (result.columns().isEmpty()) {
            System.out.println("Command completed");
            return;
        }
        int[] widths = new int[result.columns().size()];
        List<String[]> lines = new ArrayList<>();
        lines.add(result.columns().toArray(new String[0]));
        lines.addAll(result.rows());
        for (String[] line : lines) {
            for (int i = 0; i < widths.length; i++) {
                widths[i] = Math.max(widths[i], line[i].length());
            }
        }
        for (String[] line : lines) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < widths.length; i++) {
                text.append(String.format("%-" + (widths[i] + 2) + "s", line[i]));
            }
            System.out.println(text.toString().stripTrailing());
        }
    }
}
