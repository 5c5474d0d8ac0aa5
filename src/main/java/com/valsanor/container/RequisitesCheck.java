/*
 * Command-line tool that verifies a list of requisites against configuration values. Requisite
 * definitions are loaded from JSON classpath resources named by -p or by positional arguments, and
 * values come through PropertiesParser from the resources named by -v. Each requisite is
 * dispatched by its type to a RequisiteChecker instance, and the combined result is printed.
 * Checker classes come from a static registry that is extended at run time with classes named in
 * the requisites themselves.
 */
package com.valsanor.container;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.valsanor.container.dto.RequisiteDto;
import com.valsanor.container.dto.RequisitesDto;
import com.valsanor.container.requisitesCheckers.dbSqlQuery.CheckRequisiteDbSqlQuery;
import com.valsanor.container.requisitesCheckers.emailCredentials.CheckRequisiteEmailCredentials;
import com.valsanor.container.requisitesCheckers.fileExists.CheckRequisiteFileExists;
import com.valsanor.container.requisitesCheckers.httpGetStatusCode.CheckRequisiteHttpGetStatusCode;
import com.valsanor.container.requisitesCheckers.keyStoreCredentials.CheckRequisiteKeyStoreCredentials;
import com.valsanor.container.requisitesCheckers.sample.CheckRequisiteSample;
import com.valsanor.container.utils.PropertyUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class RequisitesCheck {
    /**
     * Maps a requisite type name to its checker class; it is shared by all instances, and
     * getRequisiteChecker synchronizes on the map itself when reading or extending it.
     */
    protected static Map<String, Class<? extends RequisiteChecker>> requisiteCheckerClasses = new HashMap<>();

    static {
        requisiteCheckerClasses.put("Sample", CheckRequisiteSample.class);
        requisiteCheckerClasses.put("FileExists", CheckRequisiteFileExists.class);
        requisiteCheckerClasses.put("HttpGetStatusCode", CheckRequisiteHttpGetStatusCode.class);
        requisiteCheckerClasses.put("KeyStoreCredentials",CheckRequisiteKeyStoreCredentials.class);
        requisiteCheckerClasses.put("EmailCredentials",CheckRequisiteEmailCredentials.class);
        requisiteCheckerClasses.put("DbSqlQuery", CheckRequisiteDbSqlQuery.class);
    }

    public static void main(String[] args) {
        RequisitesCheck pc = new RequisitesCheck();
        pc.checkRequisites(args);
    }

    /**
     * Each missing-input condition ends the process through System.exit, so the checks run only
     * once the requisites parse and the values map is non-empty.
     */
    protected void checkRequisites(String[] args) {
        CommandLine commandLine = parseArgs(args);
        if (commandLine == null) {
            System.err.println("Could not parse arguments, exiting.");
            System.exit(1);
        } // if

        String prerequisitesFilesValue = commandLine.getOptionValue("prerequisites-files");

        // As with -v in ApplyConfigurations, a non-empty -p value replaces the positional paths.
        List<String> prerequisitesFilesPaths = commandLine.getArgList();
        if (prerequisitesFilesPaths.size() == 0 && (prerequisitesFilesValue == null || prerequisitesFilesValue.isEmpty())) {
            System.err.println("Could not find prerequisites-files, exiting.");
            System.exit(1);
        } // if

        if (prerequisitesFilesValue != null && !prerequisitesFilesValue.isEmpty()) {
            prerequisitesFilesPaths.clear();
            prerequisitesFilesPaths.addAll(Arrays.asList(prerequisitesFilesValue.split(",")));
        }   // if
        List<RequisiteDto> requisiteDtos = parseProperties(prerequisitesFilesPaths);
        if (requisiteDtos == null) {
            System.err.println("Could not parse properties, exiting.");
            System.exit(1);
        }   // if

        // Values files come only from the -v option; positional arguments are always treated as
        // requisite files.
        List<String> valuesFilesPaths = new ArrayList<String>();
        String valuesFilesValue = commandLine.getOptionValue("values-files");
        if (valuesFilesValue != null && !valuesFilesValue.isEmpty()) {
            valuesFilesPaths.addAll(Arrays.asList(valuesFilesValue.split(",")));
        }   // if

        PropertiesParser valuesPropertiesParser = new PropertiesParser(valuesFilesPaths);
        Map<String, String> valuesProperties = valuesPropertiesParser.toPropertiesMap();
        // An empty map stops the run with status -1 before any check, whether it comes from no -v
        // option, missing resources or files with no properties.
        if (valuesProperties.size() == 0) {
            System.err.println("Empty values file, exiting");
            System.exit(-1);
        }   // if

        // The overall result is only printed, and the method returns normally either way.
        boolean requisitesResult = checkRequisites(requisiteDtos, valuesProperties);
        System.out.println("Check requisites, result: " + requisitesResult);
    }

    protected boolean checkRequisites(List<RequisiteDto> requisiteDtos, Map<String, String> valuesProperties) {
        boolean retValue = true;
        if (requisiteDtos == null) {
            System.err.println("Null requisites properties.");
            return false;
        }   // if
        for (RequisiteDto currentRequisite : requisiteDtos) {
            System.out.println("Checking requisite " + currentRequisite.name);
            long startTime = System.currentTimeMillis();
            // Each requisite is checked even after an earlier failure, because the check runs
            // before its result is combined with &&; the duration is logged in milliseconds.
            boolean curentRequisiteCheckResult = checkSingleRequisite(currentRequisite, valuesProperties);
            long duration = System.currentTimeMillis() - startTime;
            System.out.println("Checked requisite " + currentRequisite.name + ", result: " + curentRequisiteCheckResult + ", duration=" + duration);
            retValue = retValue && curentRequisiteCheckResult;
        }   // for
        return retValue;
    }

    /**
     * Any exception, including the one raised by a null checker from getRequisiteChecker, is
     * reported and counts as a failed requisite.
     */
    protected boolean checkSingleRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
        if (requisite == null) {
            return false;
        } // if
        try {
            RequisiteChecker rc = getRequisiteChecker(requisite);
            return rc.checkRequisite(requisite, valuesProperties);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } // catch
    }

    protected RequisiteChecker getRequisiteChecker(RequisiteDto requisite) {
        synchronized (requisiteCheckerClasses) {
            try {
                // Lookup is by type first. Only when the type is unregistered is
                // requisiteCheckClass loaded by name and cached under the type, so later
                // requisites of that type reuse it.
                Class<? extends RequisiteChecker> requisiteCheckerClass = requisiteCheckerClasses.get(requisite.type);
                if (requisiteCheckerClass == null) {
                    // Try requisiteCheckClass since type wasn't found
                    requisiteCheckerClass = (Class<? extends RequisiteChecker>) Class.forName(requisite.requisiteCheckClass);
                    if (requisiteCheckerClass == null) {
                        System.err.println("Cannot find RequisiteChecker for type " + requisite.type + ", requisiteCheckClass=" + requisite.requisiteCheckClass);
                    } else {
                        requisiteCheckerClasses.put(requisite.type, requisiteCheckerClass);
                    } // else
                } // if
                // A new checker instance is created for every requisite, so no instance is shared
                // between checks; any lookup or instantiation failure yields null.
                return requisiteCheckerClass.newInstance();
            } catch (Exception e) {
                System.err.println("Exception getting RequisiteChecker for type " + requisite.type + ", " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        } // synchronized
    }

    /**
     * Unlike ApplyConfigurations, no help option is defined, so an unknown option such as -h is a
     * parse error.
     */
    private CommandLine parseArgs(String[] args) {
        CommandLine retValue = null;
        try {
            Options options = new Options();
            options.addOption("v", "values-files", true, "Configuration Values Json File");
            options.addOption("p", "prerequisites-files", true, "Prerequisites files");
            CommandLineParser parser = new DefaultParser();
            retValue = parser.parse(options, args);
        } catch (ParseException e) {
            e.printStackTrace();
            retValue = null;
        } // catch

        return retValue;
    }

    /**
     * Missing resources are skipped silently. Any exception while reading or parsing one file
     * discards everything and returns null, which makes checkRequisites exit with status 1.
     */
    public List<RequisiteDto> parseProperties(List<String> filePaths) {
        if (filePaths == null) {
            System.err.println("Null properties filePaths");
            return null;
        }   // if
        List<RequisiteDto> retValue = new ArrayList<RequisiteDto>();
        for (String currentFilePath : filePaths) {
            try {
                URL resource = getClass().getClassLoader().getResource(currentFilePath);
                // A resource URL with the file protocol is also skipped when the file behind it
                // does not exist. Resources from other protocols, such as entries inside a jar,
                // are opened directly.
                if (resource == null || ("file".equals(resource.getProtocol()) && !new File(resource.toURI()).exists())) {
                    continue;
                }   // if
                try (JsonReader jsonReader = new JsonReader(new InputStreamReader(resource.openStream()))) {
                    RequisitesDto currentRequisitesDto = new Gson().fromJson(jsonReader, RequisitesDto.class);
                    retValue = (List<RequisiteDto>) PropertyUtils.mergeLists(retValue, currentRequisitesDto.requisites);
                } // try
            } catch (Exception e) {
                System.err.println("The file " + currentFilePath + " wasn't found, cause: " + e.getMessage());
                return null;
            } // catch
        } // for
        return retValue;
    }
}
