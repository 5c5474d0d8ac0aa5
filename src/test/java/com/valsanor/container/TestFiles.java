package com.valsanor.container;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: JSON files written onto the test classpath, where both programs look them up, and
 * the programs run in a child JVM, since they call System.exit.
 */
final class TestFiles {

    record Run(int exitCode, String output) {
    }

    /**
     * Writes json as a classpath resource and returns its resource name.
     */
    static String writeResource(String name, String json) throws Exception {
        // This is the root of the test classes, assumed to be a directory on the class path. Files
        // written there are found as resources by child JVMs given the same class path.
        Path classpathRoot = Paths.get(TestFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.writeString(classpathRoot.resolve(name), json);
        return name;
    }

    static Run run(Class<?> mainClass, String... args) throws Exception {
        return runWithClassPath(System.getProperty("java.class.path"), mainClass, args);
    }

    static Run runWithClassPath(String classPath, Class<?> mainClass, String... args) throws Exception {
        // Uses the java binary of the JVM running the tests.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, mainClass.getName()));
        command.addAll(List.of(args));
        // Stderr is merged into the output, which is read fully before waitFor so a full pipe
        // cannot block the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        return new Run(process.waitFor(), output);
    }
}
