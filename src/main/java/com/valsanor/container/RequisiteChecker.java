/*
 * Contract for one kind of requisite check, plus shared helpers. checkRequisite decides a
 * requisite against the values map. Implementations can use the default methods to flag empty
 * properties and to read placeholder-resolved settings from the requisite's config.
 */
package com.valsanor.container;

import com.valsanor.container.dto.RequisiteDto;

import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

public interface RequisiteChecker {
    boolean checkRequisite(RequisiteDto requisite, Map<String,String> valuesProperties);

    /**
     * @param requisite the requisite to check the properties of
     * @param propertyMap the property map to get the values to checks
     * @return true if all the properties have a value
     */
    default boolean isPropertiesValid(RequisiteDto requisite, Map<String, String> propertyMap) {
        // Every empty or null value is reported, not just the first, and an empty map counts as
        // valid.
        LinkedList<String> undefinedProperties = new LinkedList<String>();
        for (Map.Entry<String, String> property : propertyMap.entrySet()) {
            if (StringUtils.isEmpty(property.getValue())) {
                System.out.println(this.getClass().getName() + ", Requisite: " + requisite.name + ", Key: " + property.getKey() + " not defined ");
                undefinedProperties.add(property.getKey());
            }
        }
        return undefinedProperties.size() == 0;
    }

    default String getConfigurationValue(String propertyName, RequisiteDto requisite, Map<String, String> propertiesMap) {
        return getConfigurationValue(propertyName, requisite, propertiesMap, null);
    }

    /**
     * A missing config key returns defaultValue unresolved. A present value has its ${name}
     * placeholders filled from propertiesMap, and names absent from the map stay as written.
     */
    default String getConfigurationValue(String propertyName, RequisiteDto requisite, Map<String, String> propertiesMap, String defaultValue) {
        String retValue = requisite.config.get(propertyName);
        if (retValue == null) {
            return defaultValue;
        } // if
        StringSubstitutor stringSubstitutor = new StringSubstitutor(propertiesMap);
        retValue = stringSubstitutor.replace(retValue);
        return retValue;
    }
}
