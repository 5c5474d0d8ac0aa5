/*
 * Names a requisite with its type, the checker class that tests it and a configuration map; the
 * name is its id.
 */
package com.valsanor.container.dto;

import com.valsanor.container.configModel.HasId;

import java.util.HashMap;
import java.util.Map;

public class RequisiteDto implements HasId{

    public String name;

    public String type;

    public String requisiteCheckClass;

    public Map<String, String> config = new HashMap<>();

    @Override
    public String getId() {
        return this.name;
    }
}
