// Stand-in for the entity model library that StatementUtil reads: an entity is a table and its attributes.
package com.icg.entityclassutils;

import java.util.ArrayList;
import java.util.List;

public class Entity {
    private String schema;
    private String id;
    private String parent;
    private Attribute optionVisible;
    private List<Attribute> attributes = new ArrayList<Attribute>();

    public String primaryKeyName() {
        return id+"_id";
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Attribute getOptionVisible() {
        return optionVisible;
    }

    public void setOptionVisible(Attribute optionVisible) {
        this.optionVisible = optionVisible;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
