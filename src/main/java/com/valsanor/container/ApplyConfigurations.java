/*
 * Command-line entry point that reads JSON values files, injects their property values into target
 * files and then copies the configured files. Arguments are parsed with Apache Commons CLI. The
 * values files come either from the -v option as a comma-separated list or from the positional
 * arguments. A PropertiesParser built from them performs injection first and copying second.
 */
package com.valsanor.container;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ApplyConfigurations {

    public static void main(String[] args) {
        ApplyConfigurations ac  = new ApplyConfigurations();
        ac.applyConfigurations(args);
    }

    protected void applyConfigurations(String[] args) {
        Options options = getOptions();
        CommandLine commandLine = parseArgs(options, args);
        if (commandLine == null) {
            System.err.println("Could not parse arguments, exiting.");
            System.exit(1);
        } // if
        // Help is printed when neither options nor positional arguments were given, or when -h is
        // passed; both cases exit with status 0.
        if (((commandLine.getOptions() == null || commandLine.getOptions().length == 0) && commandLine.getArgList().isEmpty()) || commandLine.hasOption("help")) {
            new HelpFormatter().printHelp("java ApplyConfigurations", options);
            System.exit(0);
        } // if

        String valuesFilesValue = commandLine.getOptionValue("values-files");

        List<String> valuesFilesPaths = commandLine.getArgList();
        if (valuesFilesPaths.size() == 0 && (valuesFilesValue == null || valuesFilesValue.isEmpty())) {
            System.err.println("Could not find values-files, exiting.");
            System.exit(1);
        } // if

        // With -p, only properties whose names start with preconfig_ are injected, while copying
        // still runs for every file entry.
        boolean preconfigurePropertiesOnly = commandLine.hasOption("preconfigure-only");

        // A non-empty -v value replaces all positional paths rather than adding to them; for
        // example "-v a.json,b.json c.json" uses only a.json and b.json.
        if (valuesFilesValue != null && !valuesFilesValue.isEmpty()) {
            valuesFilesPaths.clear();
            valuesFilesPaths.addAll(Arrays.asList(valuesFilesValue.split(",")));
        }   // if
        PropertiesParser propertiesParser = new PropertiesParser(valuesFilesPaths);
        propertiesParser.injectProperties(preconfigurePropertiesOnly);
        propertiesParser.copyFiles();
    }

    protected CommandLine parseArgs(Options options, String[] args) {
        CommandLine retValue = null;
        try {
            CommandLineParser parser = new DefaultParser();
            retValue = parser.parse(options, args);
        } catch (ParseException e) {
            e.printStackTrace();
            retValue = null;
        } // catch

        return retValue;
    }

    protected Options getOptions() {
        Options options = new Options();
        options.addOption("h", "help", false, "Print this message");
        options.addOption("v", "values-files", true, "Configuration values json file");
        options.addOption("p", "preconfigure-only", false, "Apply only preconfiguration properties (name starts with \"preconfig_\"");
        return options;
    }
}
