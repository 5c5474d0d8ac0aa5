/*
 * One choice within a TypeConfig, made of a label, a value and, under the JSON key "multiple", a
 * collection of PropertyOption entries tied to that choice. Equality and hashing compare all three
 * fields. The nested entries are compared through PropertyOption.equals, which uses their stored
 * values. The no-argument constructor starts the collection empty; the three-argument one keeps
 * what it is given.
 */
package com.valsanor.container.configModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class TypeConfigOption implements Serializable {

    private static final long serialVersionUID = -6215471230831066935L;

    private String label;

    private String value;

    /**
     * Each entry carries its own name, value and paths, and its value may later be overridden by
     * the environment or system properties when read.
     */
    @SerializedName("multiple")
    private Collection<PropertyOption> multipleProperties;

    public TypeConfigOption() {
        this.multipleProperties = new LinkedList<>();
    }

    /**
     * Arguments are stored as given, so a null collection stays null.
     */
    public TypeConfigOption(String label, String value, Collection<PropertyOption> multipleProperties) {
        this.label = label;
        this.value = value;
        this.multipleProperties = multipleProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypeConfigOption)) return false;
        TypeConfigOption that = (TypeConfigOption) o;
        return Objects.equals(label, that.label) && Objects.equals(value, that.value) && Objects.equals(multipleProperties, that.multipleProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, value, multipleProperties);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public Collection<PropertyOption> getMultipleProperties() {
        return multipleProperties;
    }

    public void setMultipleProperties(final Collection<PropertyOption> multipleProperties) {
        this.multipleProperties = multipleProperties;
    }
}
