/*
 * Wraps the selectable options of a property type. Gson reads them from the JSON key "options"
 * into typeConfigOptions. The no-argument constructor starts the collection empty, while the other
 * constructor keeps whatever collection it is given. Equality and hashing depend only on that
 * collection.
 */
package com.valsanor.container.configModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class TypeConfig implements Serializable {

    private static final long serialVersionUID = 3158485476898696054L;

    @SerializedName("options")
    private Collection<TypeConfigOption> typeConfigOptions;

    public TypeConfig() {
        typeConfigOptions = new LinkedList<>();
    }

    /**
     * The collection is kept as given, not copied, so later changes to it show through this
     * object.
     */
    public TypeConfig(Collection<TypeConfigOption> typeConfigOptions) {
        this.typeConfigOptions = typeConfigOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypeConfig)) return false;
        TypeConfig that = (TypeConfig) o;
        return Objects.equals(typeConfigOptions, that.typeConfigOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeConfigOptions);
    }

    public Collection<TypeConfigOption> getTypeConfigOptions() {
        return typeConfigOptions;
    }

    public void setTypeConfigOptions(final Collection<TypeConfigOption> typeConfigOptions) {
        this.typeConfigOptions = typeConfigOptions;
    }
}
