/*
 * Mutable holder for a table's schema and name plus several display strings (columns, labels,
 * store, form, list URL), set and read through plain accessors, with the key column name derived
 * from the table name.
 */
package org.braronex.db.utils;

public class Table {
    /**
     * Match the column names that the information_schema queries return.
     */
    public static String TABLE_NAME = "table_name";
    public static String COLUMN_NAME = "column_name";

    private String schema;
    private String table;
    private String columns;
    private String labels;
    private String entityStore;
    private String entityForm;
    private String primaryKey;
    private String urlList;

    public String getEntityStore() {
        return entityStore;
    }

    public String getEntityForm() {
        return entityForm;
    }

    public void setEntityForm(String entityForm) {
        this.entityForm = entityForm;
    }

    public void setEntityStore(String entityStore) {
        this.entityStore = entityStore;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getPrimaryKey() {
        // Derived as table plus _id, independent of the primaryKey field. Example: table parcel
        // gives parcel_id, and a null table gives null_id.
        return table+"_id";
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getUrlList() {
        return urlList;
    }

    public void setUrlList(String urlList) {
        this.urlList = urlList;
    }
}
