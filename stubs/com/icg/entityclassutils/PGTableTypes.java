// Stand-in for the entity model library that StatementUtil reads: the data_type values of information_schema.columns.
package com.icg.entityclassutils;

public class PGTableTypes {
    public static String VARCHAR = "character varying";
    public static String GEOMETRY = "USER-DEFINED";
}
