/*
 * Gives an object a string id and compares two objects by it; a null own id never matches.
 */
package com.valsanor.container.configModel;

public interface HasId {

    String getId();

    default boolean idEqualsTo(HasId other) {
        boolean retValue = false;
        if (getId() != null) {
            retValue = getId().equals(other.getId());
        }
        return retValue;
    }
}
