/*
 * Loads configuration models from JSON classpath resources and applies them to the filesystem:
 * property values are written into files that contain placeholders, and file entries are copied to
 * their destinations. Gson reads each resource into a ModelConfiguration, and its property and
 * file lists are accumulated into the two fields. injectProperties then substitutes each
 * property's ${name} placeholder in the paths it lists. copyFiles resolves placeholders in source
 * and destination paths against the full property map before copying. The static helpers look up a
 * property by name and build the name-to-value map that copyFiles and RequisitesCheck use.
 */
package com.valsanor.container;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.valsanor.container.configModel.FilesModel;
import com.valsanor.container.configModel.ModelConfiguration;
import com.valsanor.container.configModel.PropertiesModel;
import com.valsanor.container.configModel.PropertyOption;
import com.valsanor.container.configModel.TypeConfigOption;
import com.valsanor.container.utils.PropertyUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;

public class PropertiesParser {
    /**
     * Any file entry whose filename contains this text gets the merged configuration written over
     * its destination after the copy.
     */
    private static final String PROP_JSON = "prop.json";
    private List<PropertiesModel> propertiesModel;
    private List<FilesModel> filesModels;

    /**
     * Resources are processed in list order and their lists are combined through
     * PropertyUtils.mergeLists, so a failing resource is reported and skipped while the others
     * still load.
     */
    public PropertiesParser(List<String> propertyJsonPaths) {
        this.propertiesModel = new ArrayList<>();
        this.filesModels = new ArrayList<>();
        for (String currentPropertyJsonPath : propertyJsonPaths) {
            try {
                // Paths are classpath resource names, not filesystem paths; a resource that is not
                // found, or whose file does not exist, is skipped with a message and does not stop
                // the loop.
                URL resource = getClass().getClassLoader().getResource(currentPropertyJsonPath);
                if (resource == null || ("file".equals(resource.getProtocol()) && !new File(resource.toURI()).exists())) {
                    System.err.println("PropertiesParser, The file " + currentPropertyJsonPath + " does not exist");
                    continue;
                }   // if
                try (JsonReader jsonReader = new JsonReader(new InputStreamReader(resource.openStream()))) {
                    ModelConfiguration modelConfiguration = new Gson().fromJson(jsonReader, ModelConfiguration.class);
                    this.propertiesModel = (List<PropertiesModel>) PropertyUtils.mergeLists(this.propertiesModel, modelConfiguration.getPropertiesModel());
                    this.filesModels = (List<FilesModel>) PropertyUtils.mergeLists(this.filesModels, modelConfiguration.getFilesModel());
                }   // try
            } catch (Exception e) {
                System.err.println("PropertiesParser, Exception parsing the file " + currentPropertyJsonPath + ", message: " + e.getMessage());
                e.printStackTrace();
            }   // catch
        }   // for
    }

    /**
     * Reads a single resource without merging; if it cannot be read, the exception is only
     * reported and both fields are left unassigned.
     */
    public PropertiesParser(String propertyJsonPath) {
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream(propertyJsonPath)))) {
            ModelConfiguration modelConfiguration = new Gson().fromJson(jsonReader, ModelConfiguration.class);
            this.propertiesModel = modelConfiguration.getPropertiesModel();
            this.filesModels = modelConfiguration.getFilesModel();
        } catch (Exception e) {
            System.err.println("PropertiesParser, The file " + propertyJsonPath + " wasn't found, cause: " + e.getMessage());
        }   // catch
    }

    public void injectProperties(boolean preconfigurePropertiesOnly) {
        for (PropertiesModel propertiesModel : this.propertiesModel) {
            // The preconfig_ filter is checked before anything else, so with the flag set, other
            // properties are skipped whatever their type configuration.
            if (preconfigurePropertiesOnly && !propertiesModel.getPropertyName().startsWith("preconfig_")) {
                continue;
            } // if
            if (propertiesModel.getTypeConfig() == null) {
                injectPropertiesToPaths(propertiesModel);
            } else {
                // Only options whose value equals the property's value are applied. For example, a
                // property with value mysql and options mysql and postgres applies just the mysql
                // option, using its multipleProperties if it has any and the property itself
                // otherwise. Every matching option is applied, since the loop does not stop at the
                // first match.
                for (TypeConfigOption typeConfigOption : propertiesModel.getTypeConfig().getTypeConfigOptions()) {
                    if (typeConfigOption.getValue().equals(propertiesModel.getPropertyValue())) {
                        if (typeConfigOption.getMultipleProperties() != null && typeConfigOption.getMultipleProperties().size() > 0) {
                            for (PropertyOption propertyOption : typeConfigOption.getMultipleProperties()) {
                                injectPropertiesToPaths(propertyOption);
                            }   // for
                        } else {
                            injectPropertiesToPaths(propertiesModel);
                        }   // else
                    } // if
                }   // for
            }   // else
        }   // for
    }

    /**
     * Placeholders such as ${install_dir} in both paths are resolved against all loaded
     * properties, and unknown names are left in place. A failed copy is only logged, and the loop
     * still goes on to the prop.json check for the same entry.
     */
    public void copyFiles() {
        Map<String,String> propertiesMap = toPropertiesMap();
        StringSubstitutor stringSubstitutor = new StringSubstitutor(propertiesMap);
        for (FilesModel filesModel : this.filesModels) {
            String destination = stringSubstitutor.replace(filesModel.getDestination());
            String source = stringSubstitutor.replace(filesModel.getSource());
            File destFile = new File(destination);
            try {
                FileUtils.copyFile(new File(source),destFile);
            } catch (IOException | IllegalArgumentException e) {
                System.out.println("Could not copy source file to destination file, cause: " + e.getMessage());
            }

            if (filesModel.getFilename().contains(PROP_JSON)) {
                // The written JSON holds every loaded property and file entry and replaces
                // whatever the copy just put at the destination, since FileWriter truncates the
                // file.
                ModelConfiguration modelConfiguration = new ModelConfiguration(this.propertiesModel, filesModels);
                try (FileWriter writer = new FileWriter(destination)) {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    gson.toJson(modelConfiguration,writer);
                    writer.flush();
                } catch (Exception e) {
                    System.out.println("Failed to write to file, cause: " + e.getMessage());
                }
            }
        }

    }

    /**
     * Replaces only this one property's ${name} placeholder in every line and writes all lines
     * back as UTF-8, even when nothing changed. Returns true when at least one line differed:
     * "port=${http_port}" with http_port=8080 becomes "port=8080" and yields true. Errors are
     * reported, not thrown.
     */
    protected boolean writeParameterValue(PropertyOption propertyOption, String propertyPath, int lineNumber) {
        boolean retValue = false;
        String propertyName = propertyOption.getPropertyName();
        boolean noValueSanitization = false;
        // Only a PropertiesModel can opt out of sanitization; a plain PropertyOption's value
        // always goes through PropertyUtils.getSanitizedValue with the flag false.
        if (propertyOption instanceof PropertiesModel) {
            noValueSanitization = ((PropertiesModel) propertyOption).isNoValueSanitization();
        }   // if
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put(propertyName, PropertyUtils.getSanitizedValue(propertyOption.getPropertyValue(), noValueSanitization));
        StringSubstitutor stringSubstitutor = new StringSubstitutor(propertyMap);
        Path path = Paths.get(propertyPath);
        try {
            List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                String currentLine = lines.get(i);
                String updatedLine = stringSubstitutor.replace(currentLine);
                lines.set(i, updatedLine);
                if (currentLine != null && !currentLine.equals(updatedLine)) {
                    retValue = true;
                } // if
            }   // for
            Files.write(path, lines, StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("PropertiesParser, Couldn't update file " + propertyPath + ", cause: " + e.getMessage());
        }   // catch

        return retValue;
    }

    /**
     * Each listed path is handled on its own: a missing file is reported and skipped, and the
     * update message is printed only when writeParameterValue reports a change.
     */
    protected void injectPropertiesToPaths(PropertyOption propertyOption) {
        String propertyName = propertyOption.getPropertyName();
        Collection<String> paths = propertyOption.getPropertyPaths();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    if (writeParameterValue(propertyOption, path, 0)) {
                        System.out.println("Updated file " + path + " with property " + propertyName);
                    }   // if
                } catch (Exception e) {
                    System.err.println("PropertiesParser, Property " + propertyName + ", couldn't find " + file.getPath() + ", cause: " + e.getMessage());
                } // catch
            } else {
                System.err.println("PropertiesParser, Property " + propertyName + ", couldn't find " + file.getPath());
            }   // else
        }   // for
    }

    public List<PropertiesModel> getPropertiesModel() {
        return propertiesModel;
    }

    /**
     * Returns the first property with the given name, or null when the name is null or no property
     * matches.
     */
    public static PropertyOption getPropertyModel(List<PropertiesModel> propertiesModel, String propertyName) {
        if (propertyName != null) {
            for (PropertiesModel currentPropertiesModel : propertiesModel) {
                if (propertyName.equals(currentPropertiesModel.getPropertyName())) {
                    return currentPropertiesModel;
                }   // if
            }   // for
        } // if
        return null;
    }

    public Map<String,String> toPropertiesMap() {
        return toPropertiesMap(this.propertiesModel);
    }

    /**
     * Duplicate names keep the value of the last entry, since each put overwrites the previous
     * one; an entry whose sanitization throws is reported and left out of the map.
     */
    public static Map<String,String> toPropertiesMap(List<PropertiesModel> propertiesModel) {
        HashMap<String,String> retValue = new HashMap<>();
        for (PropertiesModel currentPropertyModel : propertiesModel) {
            try {
                retValue.put(currentPropertyModel.getPropertyName(),PropertyUtils.getSanitizedValue(currentPropertyModel.getPropertyValue(), currentPropertyModel.isNoValueSanitization()));
            } catch (Exception e) {
                System.err.println("PropertiesParser, Exception creating propertyMap, " + e.getMessage());
                e.printStackTrace();
            }   // catch
        }   // for
        return retValue;
    }

}
