/*
 * Tests the ApplyConfigurations program end to end, mostly by calling its main method in this JVM
 * and checking the files it rewrites or copies. Each test writes a target file with ${name}
 * placeholders and values JSON onto the test classpath, then runs the program. The exit-path test
 * uses a child JVM instead, so that System.exit does not end the test run.
 */
package com.valsanor.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.valsanor.container.configModel.ModelConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplyConfigurationsTest {

    @TempDir
    Path tempDir;

    @Test
    void appliesValuesFilesGivenAsArgumentsLaterFileWinning() throws Exception {
        // Each placeholder in this one line shows a different rule: later-file override,
        // option-driven properties, the option property itself, and value sanitization.
        Path target = Files.writeString(tempDir.resolve("target.txt"), "host=${host} m1=${m1} mode=${mode} dir=${dir} raw=${raw}");
        // %1$s reuses the single target path argument for every propertyPaths entry in this values
        // file.
        String first = TestFiles.writeResource("apply-first.json", """
                {"properties": [
                  {"propertyName": "host", "propertyValue": "first", "propertyPaths": ["%1$s"]},
                  {"propertyName": "mode", "propertyValue": "x", "propertyPaths": ["%1$s"], "typeConfig": {"options": [
                    {"value": "x", "multiple": [{"propertyName": "m1", "propertyValue": "v1", "propertyPaths": ["%1$s"]}]},
                    {"value": "y", "multiple": [{"propertyName": "m1", "propertyValue": "v2", "propertyPaths": ["%1$s"]}]}]}},
                  {"propertyName": "dir", "propertyValue": "C:\\\\data", "propertyPaths": ["%1$s"]},
                  {"propertyName": "raw", "propertyValue": "C:\\\\raw", "noValueSanitization": true, "propertyPaths": ["%1$s"]}
                ]}""".formatted(target));
        String second = TestFiles.writeResource("apply-second.json", """
                {"properties": [{"propertyName": "host", "propertyValue": "second", "propertyPaths": ["%s"]}]}""".formatted(target));

        // Values files are passed as bare arguments in order, and the second file's host replaces
        // the first one's.
        ApplyConfigurations.main(new String[] { first, second });

        // Worked values: mode is x, so the x option's m1=v1 is written while ${mode} stays
        // unreplaced; dir's value C:\data is written as C:\\data, but raw, with
        // noValueSanitization, stays C:\raw.
        assertEquals("host=second m1=v1 mode=${mode} dir=C:\\\\data raw=C:\\raw", Files.readString(target).trim());
    }

    @Test
    void preconfigureOnlyWritesPreconfigProperties() throws Exception {
        Path target = Files.writeString(tempDir.resolve("target.txt"), "pre=${preconfig_db} host=${host}");
        String values = TestFiles.writeResource("apply-preconfig.json", """
                {"properties": [
                  {"propertyName": "preconfig_db", "propertyValue": "db1", "propertyPaths": ["%1$s"]},
                  {"propertyName": "host", "propertyValue": "h1", "propertyPaths": ["%1$s"]}
                ]}""".formatted(target));

        // With -p, only preconfig_db is substituted, and ${host} is left as it is.
        ApplyConfigurations.main(new String[] { "-p", "-v", values });

        assertEquals("pre=db1 host=${host}", Files.readString(target).trim());
    }

    @Test
    void copiesFilesAndWritesMergedConfiguration() throws Exception {
        Files.writeString(tempDir.resolve("source.txt"), "content");
        // No propertyPaths are given here: dir is used only to resolve ${dir} inside the file
        // entries' source and destination.
        String first = TestFiles.writeResource("apply-files-first.json", """
                {"properties": [{"propertyName": "dir", "propertyValue": "%s"}],
                 "files": [
                   {"filename": "copy.txt", "source": "${dir}/source.txt", "destination": "${dir}/a.txt"},
                   {"filename": "into-dir.txt", "source": "${dir}/source.txt", "destination": "${dir}"},
                   {"filename": "prop.json", "source": "${dir}/source.txt", "destination": "${dir}/prop.json"}
                 ]}""".formatted(tempDir));
        String second = TestFiles.writeResource("apply-files-second.json", """
                {"files": [{"filename": "copy.txt", "source": "${dir}/source.txt", "destination": "${dir}/b.txt"}]}""");

        // Both files go after -v as one comma-separated argument, and the second file's copy.txt
        // entry replaces the first one's, because entries share an id by filename.
        ApplyConfigurations.main(new String[] { "-v", first + "," + second });

        // a.txt must not exist, which shows that the replaced entry is not copied as well.
        assertFalse(Files.exists(tempDir.resolve("a.txt")));
        assertEquals("content", Files.readString(tempDir.resolve("b.txt")));
        // The prop.json destination ends up holding the merged configuration as JSON rather than a
        // copy of source.txt.
        ModelConfiguration written = new Gson().fromJson(Files.readString(tempDir.resolve("prop.json")), ModelConfiguration.class);
        assertEquals(tempDir.toString(), written.getPropertiesModel().get(0).getPropertyValue());
        // Property values come back resolved, but file destinations stay as written, placeholders
        // included.
        assertEquals("${dir}/b.txt", written.getFilesModel().get(0).getDestination());
    }

    @Test
    void exitPaths() throws Exception {
        // Runs in a child JVM with no arguments, which prints usage and exits with 0.
        TestFiles.Run help = TestFiles.run(ApplyConfigurations.class);
        assertEquals(0, help.exitCode());
        assertTrue(help.output().contains("usage: java ApplyConfigurations"));

        TestFiles.Run noValues = TestFiles.run(ApplyConfigurations.class, "-p");
        assertEquals(1, noValues.exitCode());
        assertTrue(noValues.output().contains("Could not find values-files, exiting."));

        // An unrecognised option also ends with exit code 1.
        assertEquals(1, TestFiles.run(ApplyConfigurations.class, "--unknown").exitCode());
    }
}
