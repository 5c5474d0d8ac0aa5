/*
 * Root of a configuration read through Gson, holding property definitions under the JSON key
 * "properties" and file entries under "files". The no-argument constructor starts both lists
 * empty, so a key absent from the JSON leaves an empty list rather than null. Equality and hashing
 * compare both lists element by element.
 */
package com.valsanor.container.configModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ModelConfiguration implements Serializable{

    private static final long serialVersionUID = 1126496171688477711L;

    @SerializedName("properties")
    private List<PropertiesModel> propertiesModel;

    @SerializedName("files")
    private List<FilesModel> filesModel;

    public ModelConfiguration() {
        propertiesModel = new LinkedList<>();
        filesModel = new LinkedList<>();
    }

    /**
     * Keeps the given lists as they are, so either may be null.
     */
    public ModelConfiguration(List<PropertiesModel> propertiesModel, List<FilesModel> filesModel) {
        this.propertiesModel = propertiesModel;
        this.filesModel = filesModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelConfiguration)) return false;
        ModelConfiguration that = (ModelConfiguration) o;
        return Objects.equals(propertiesModel, that.propertiesModel) && Objects.equals(filesModel, that.filesModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertiesModel, filesModel);
    }

    public List<PropertiesModel> getPropertiesModel() {
        return propertiesModel;
    }

    public void setPropertiesModel(List<PropertiesModel> propertiesModel) {
        this.propertiesModel = propertiesModel;
    }

    public List<FilesModel> getFilesModel() {
        return filesModel;
    }

    public void setFilesModel(List<FilesModel> filesModel) {
        this.filesModel = filesModel;
    }
}
