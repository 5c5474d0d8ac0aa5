/*
 * Describes one configurable property. It adds documentation, an enabled flag, a flag to skip
 * value sanitization, a type configuration, a Java class and builder name, and a group to the
 * name, value and paths inherited from PropertyOption. It takes part in HasId through its property
 * name. Equality and hashing come from PropertyOption, so these added fields do not affect them.
 */
package com.valsanor.container.configModel;

import java.util.LinkedList;

public class PropertiesModel extends PropertyOption implements HasId {

    private String propertyDoc;

    private boolean enabled;

    private boolean noValueSanitization;

    private TypeConfig typeConfig;

    private String javaClass;

    private String javaBuilder;

    private String group;

    public PropertiesModel() {
        setPropertyPaths(new LinkedList<>());
    }

    public String getPropertyDoc() {
        return propertyDoc;
    }

    public void setPropertyDoc(final String propertyDoc) {
        this.propertyDoc = propertyDoc;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns "" for a null group and replaces each space with an underscore, so "Data Source"
     * gives "Data_Source"; tabs and other whitespace stay.
     */
    public String getGroupSanitized() {
        String retValue = group;
        if(retValue == null) {
            retValue = "";
        } else {
            retValue = retValue.replaceAll(" ", "_");
        }
        return retValue;
    }

    public void setGroup(final String group) {
        this.group = group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isNoValueSanitization() {
        return noValueSanitization;
    }

    public void setNoValueSanitization(final boolean noValueSanitization) {
        this.noValueSanitization = noValueSanitization;
    }

    public TypeConfig getTypeConfig() {
        return typeConfig;
    }

    public void setTypeConfig(final TypeConfig typeConfig) {
        this.typeConfig = typeConfig;
    }

    /**
     * The id is the property name, so idEqualsTo matches two models that share a name even when
     * their other fields differ.
     */
    @Override
    public String getId() {
        return getPropertyName();
    }

    public String getJavaClass() {
        return javaClass;
    }

    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    public String getJavaBuilder() {
        return javaBuilder;
    }

    public void setJavaBuilder(String javaBuilder) {
        this.javaBuilder = javaBuilder;
    }
}
