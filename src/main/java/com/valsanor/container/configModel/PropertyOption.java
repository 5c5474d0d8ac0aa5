/*
 * Holds a property name, a default value and the paths it applies to. It is used both directly and
 * as the base of PropertiesModel. The value getter lets the process environment and then JVM
 * system properties override the stored value, looking both up by the property name.
 */
package com.valsanor.container.configModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class PropertyOption implements Serializable {

    private String propertyName;

    private String propertyValue;

    private Collection<String> propertyPaths;

    public PropertyOption() {
        this.propertyPaths = new LinkedList<>();
    }

    public PropertyOption(String propertyName, String propertyValue, Collection<String> propertyPaths) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.propertyPaths = propertyPaths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropertyOption)) return false;
        PropertyOption that = (PropertyOption) o;
        return Objects.equals(propertyName, that.propertyName) && Objects.equals(propertyValue, that.propertyValue) && Objects.equals(propertyPaths, that.propertyPaths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyName, propertyValue, propertyPaths);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(final String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Needs a non-null name, since System.getenv throws on null. A found environment variable is
     * written into the field and so persists, and a system property with the same name then wins
     * without being stored. For example, with env DB_URL=a and -DDB_URL=b, the call returns "b"
     * and leaves the field "a". Because equals and hashCode read the field, calling this can
     * change them.
     */
    public String getPropertyValue() {
        final String envVariable = System.getenv(getPropertyName());
        if(envVariable != null) {
            setPropertyValue(envVariable);
        }
        return System.getProperty(getPropertyName(), this.propertyValue);
    }

    public void setPropertyValue(final String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public Collection<String> getPropertyPaths() {
        return propertyPaths;
    }

    public void setPropertyPaths(final Collection<String> propertyPaths) {
        this.propertyPaths = propertyPaths;
    }
}
