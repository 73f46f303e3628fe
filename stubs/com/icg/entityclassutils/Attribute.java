// Stand-in for the entity model library that StatementUtil reads: an attribute is a column, or a reference to an entity.
package com.icg.entityclassutils;

import java.util.Objects;

public class Attribute {
    public static String VARCHAR = "varchar";
    public static String DATE = "date";
    public static String TIME = "time";
    public static String TIMESTAMP = "timestamp";
    public static String BOOLEAN = "boolean";
    public static String INTEGER = "integer";
    public static String TEXT = "text";
    public static String GEOMETRY = "geometry";
    public static String ENTITY = "entity";
    public static String DATENOW = "now()";
    public static String MULTIPLICITY_1 = "1";

    private String name;
    private String type;
    private int length;
    private String defaultValue;
    private boolean nullable = true;
    private String rel;
    private String relID;
    private Entity entity;
    private String parentName;
    private String multiplicity;
    private String yesValue;
    private String noValue;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attribute))
            return false;
        Attribute a = (Attribute) o;
        return Objects.equals(type, a.type) && length == a.length && Objects.equals(defaultValue, a.defaultValue)
                && nullable == a.nullable && Objects.equals(multiplicity, a.multiplicity) && Objects.equals(rel, a.rel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, length, defaultValue, nullable, multiplicity, rel);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getRelID() {
        return relID;
    }

    public void setRelID(String relID) {
        this.relID = relID;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(String multiplicity) {
        this.multiplicity = multiplicity;
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }
}
