/*
 * Builds PostgreSQL statement text by string concatenation: table DDL (CREATE, ALTER, DROP),
 * INSERT, UPDATE and DELETE, SELECT queries, and catalog lookups in information_schema and
 * pg_catalog. One group of methods derives table and column names from Entity and Attribute
 * metadata. Another group works from plain schema and table names with column sets, arrays or
 * maps. No method opens a connection; each returns text that the caller runs and binds, using
 * named placeholders such as :name or positional ? marks. The private helpers literal and ident
 * double quote characters so values fit inside '...' and "..." wrappers, and the tableFields
 * overloads build comma-joined column lists.
 */
package org.braronex.db.utils;

import com.icg.entityclassutils.Attribute;
import com.icg.entityclassutils.Entity;
import com.icg.entityclassutils.PGTableTypes;
import com.icg.entityclassutils.SimpleFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatementUtil{

    /**
     * Returns one CREATE TABLE for entity, followed by the CREATE TABLE statements of each entity
     * attribute that has no getRel. Those are generated recursively with this entity passed as
     * rel, so each child table gets a bigint column and a foreign key back to it. Example: root
     * s.a with key pa and a child s.b with key pb gives CREATE TABLE s.a(pa bigint,...,PRIMARY KEY
     * (pa)); CREATE TABLE s.b(pb bigint,...,pa bigint,PRIMARY KEY (pb),FOREIGN KEY (pa) REFERENCES
     * s.a(pa));
     */
    public static String getPGStatement(Entity entity, Entity rel){
        String statement = "CREATE TABLE ";
        statement += entity.getSchema()+"." + entity.getId() + "(";
        
        // The key column opens the list, so every later column and constraint is appended with a
        // leading comma.
        String entityID = entity.primaryKeyName()+" bigint";
        statement+=entityID;
        // relEntyty gathers the child tables' statements, which go after this table's closing.
        // foreingstm gathers the FOREIGN KEY clauses that follow PRIMARY KEY.
        String relEntyty = "";
        String foreingstm = "";
        for(Attribute attr:entity.getAttributes()){
            if(attr.getType().equals(Attribute.ENTITY)){
                if(attr.getRel() != null) {
                    // A related attribute becomes an integer column named after the target
                    // entity's key, referencing getRel(getRelID()).
                    statement += "," + attr.getEntity().primaryKeyName() + " integer";
                    foreingstm += ",FOREIGN KEY (" + attr.getEntity().primaryKeyName() + ") REFERENCES ";
                    foreingstm += attr.getRel();
                    foreingstm += "("+attr.getRelID()+")";
                }else
                    relEntyty+= getPGStatement(attr.getEntity(), entity);
            }else{
                statement+= ","+getAttributeColumn(attr);
            }
        }
        // rel is the parent handed in by the recursive call. At the top level it is null, so the
        // root table gets no back-reference.
        if(rel != null){
            statement+=","+rel.primaryKeyName()+" bigint";
            foreingstm += ",FOREIGN KEY (" + rel.primaryKeyName() + ") REFERENCES ";
            foreingstm += rel.getSchema()+"."+rel.getId();
            foreingstm += "("+rel.primaryKeyName()+")";
        }
        // The parent's statement comes first in the result, so it precedes the child tables whose
        // foreign keys point at it.
        statement+=",PRIMARY KEY ("+entity.primaryKeyName()+")"+foreingstm+");";
        return statement+relEntyty;
    }
    /**
     * Creates a table holding only the entity's bigint primary key; no attribute columns are
     * included.
     */
    public static String createEntityDataStore(Entity entity){
        String statement = "CREATE TABLE ";
        statement += entity.getSchema()+"." + entity.getId() + "(";
        statement+=entity.primaryKeyName()+" bigint";
        statement+=",PRIMARY KEY ("+entity.primaryKeyName()+"));";
        return statement;
    }

    /**
     * Same key-only table as createEntityDataStore, built from an explicit schema, table name and
     * key column name.
     */
    public static String createEntityDataBase(String schema, String name, String pk){
        String statement = "CREATE TABLE ";
        statement += schema+"." + name + "(";
        statement+=pk+" bigint";
        statement+=",PRIMARY KEY ("+pk+"));";
        return statement;
    }

    public static String createEntityLogger(String schema, String name){
        // Calls the database function history.install_logger with schema and name as escaped
        // string literals and false as the third argument.
        String statement = "SELECT history.install_logger('"+literal(schema)+"','"+literal(name)+"',false)";
        return statement;
    }

    /**
     * Doubles each single quote so the text can sit between '...' in SQL. String.valueOf turns a
     * null value into the text null. Example: it's becomes it''s.
     */
    private static String literal(Object value){
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Doubles each double quote for use inside a "..." quoted identifier; callers add the
     * surrounding quotes. Example: a"b becomes a""b.
     */
    private static String ident(Object name){
        return String.valueOf(name).replace("\"", "\"\"");
    }

    ///crear linea
    private static String getAttributeColumn(Attribute attr){
        // Renders one column definition: the name, an SQL type chosen from the attribute type, an
        // optional DEFAULT, and NOT NULL when the attribute is not nullable. Example: a VARCHAR
        // named code, length 10, default x, not nullable gives code varchar(10) DEFAULT 'x' NOT
        // NULL.
        String statement = attr.getName();
        if(attr.getType().equals(Attribute.ENTITY)){
            // Entity attributes reaching this branch become a bigint column named name_id.
            statement+="_id bigint";
        }else if(attr.getType().equals(Attribute.VARCHAR)) {
            statement+=" varchar(" + attr.getLength() + ")";
            if(attr.getDefaultValue() != null)
                statement+=" DEFAULT '"+literal(attr.getDefaultValue())+"'";
        }else if(attr.getType().equals(Attribute.DATE) ||attr.getType().equals(Attribute.TIME) ||attr.getType().equals(Attribute.TIMESTAMP)){
            // Date and time attributes use the text of the type constant as the SQL type name.
            statement+=" "+attr.getType();
            if(attr.getDefaultValue() != null){
                // The DATENOW default is written unquoted, so it is read as an expression; any
                // other default becomes a quoted literal.
                if(attr.getDefaultValue().equals(Attribute.DATENOW))
                    statement+=" DEFAULT "+attr.getDefaultValue();
                else
                    statement+=" DEFAULT '"+literal(attr.getDefaultValue())+"'";
            }
        }else if(attr.getType().equals(Attribute.BOOLEAN) ||attr.getType().equals(Attribute.INTEGER)){
            // Boolean and integer defaults are inserted unquoted, exactly as given.
            statement+=" "+attr.getType();
            if(attr.getDefaultValue() != null)
                statement+=" DEFAULT "+attr.getDefaultValue();
        }else if(attr.getType().equals(Attribute.TEXT)) {
            statement+=" "+attr.getType();
            if(attr.getDefaultValue() != null)
                statement+=" DEFAULT '"+literal(attr.getDefaultValue())+"'";
        }else{
            // Any other type is emitted by its name with no DEFAULT clause, even if a default is
            // set.
            statement+=" "+attr.getType();
        }
        if(!attr.getNullable())
            statement+=" NOT NULL";

        return statement;
    }
    ///get SQL
    public static String getPersistSQLStatement(Entity entity,Entity parent, Map<String, Object> singleAttrsObject) {
        // The column list and the matching :name placeholders come from entityPersistFields, so
        // the caller binds each value under its column name.
        String statement = "INSERT INTO "+entity.getSchema()+"."+entity.getId()+"(";
        Map<String,String> parts = entityPersistFields(entity,parent);
        statement+=parts.get("fields")+")";
        statement+=" VALUES("+parts.get("values")+");";
        return statement;
    }

    public static String relationName(Attribute a){
        // Forms the table name as parent name, underscore, getRel(). alterDropColumn drops a table
        // with the same name format for non-single multiplicity.
        return a.getParentName()+"_"+a.getRel();
    }

    public static String getAttributePersistSQL(Attribute a){
        // Two positional parameters, filled in the relation table's own column order.
        String statement = "INSERT INTO "+relationName(a)+" VALUES(?,?);";
        return statement;
    }

    /**
     * Compares attribute lists by name. A name found only in nuevo gives ADD COLUMN. A name in
     * both lists that is not equals gives a DROP COLUMN of the old attribute and then an ADD
     * COLUMN of the new one. Equal attributes give nothing, and names found only in current are
     * not dropped. Example: current [a], nuevo [a changed, b] gives drop a, add a, add b.
     */
    public static String getUpdateStructStatement(List<Attribute> current, List<Attribute> nuevo){
        String statement = "";
        for(Attribute n: nuevo){
            boolean exist = false;
            // The ADD statement is built before the inner loop because both the changed-name and
            // the new-name cases append it.
            String add = "ALTER TABLE "+n.getParentName()+" ADD COLUMN "+getAttributeColumn(n)+";";
            for(Attribute c:current){
                if(n.getName().equals(c.getName())) {
                    exist = true;
                    if (!n.equals(c)) {
                        statement += alterDropColumn(c) + add;
                    }
                }
            }
            if(!exist)
                statement += add;
        }


        return statement;
    }

    public static String alterAddColumn(Entity entity, Attribute attr){
        // Unlike the other ALTER builders here, the result has no trailing semicolon.
        String statement = "ALTER TABLE "+entity.getSchema()+"."+entity.getId()+" ADD COLUMN ";
        statement+=getAttributeColumn(attr);
        return statement;
    }

    public static String alterAddForeignKey(String table, String relTable, String field){
        // The referenced column is always relTable followed by _id. Example: table t, relTable r,
        // field r_id gives ALTER TABLE t ADD FOREIGN KEY (r_id) REFERENCES r(r_id);
        String statement = "ALTER TABLE "+table+" ADD FOREIGN KEY ("+field+") REFERENCES " +relTable+"("+relTable+"_id);";
        return statement;
    }

    public static String alterDropColumn(Attribute a){
        String statement = "ALTER TABLE "+a.getParentName()+" DROP COLUMN "+a.getName();
        // A single-valued entity attribute drops its name_id column. Any other multiplicity drops
        // the whole parentName_rel table instead of a column.
        if(a.getType().equals(Attribute.ENTITY)){
            if(!a.getMultiplicity().equals(Attribute.MULTIPLICITY_1)) {
                return "DROP TABLE " + a.getParentName() + "_" + a.getRel()+";";
            }
            statement+="_id";

        }
        statement+=";";

        return statement;
    }

    public static String simpleSelectTable(Entity entity, Object parent_id){
        String statement = "SELECT "+entityFields(entity)+" FROM "+entity.getSchema()+"."+entity.getId();
        // The parent filter is added only when the entity has a parent and a parent_id is passed.
        // The id itself is not embedded; the caller binds it to the named parameter <parent>_id.
        if(entity.getParent() != null && parent_id != null){
            statement+=" WHERE "+entity.getParent()+"_id=:"+entity.getParent()+"_id";
        }

        return statement;
    }

    /**
     * Builds the display column list for a SELECT. A single-valued reference becomes a scalar
     * subquery returning the referenced entity's visible option. A boolean is mapped to its yes or
     * no label. A geometry adds a WKT column and a GeoJSON column. The parent key goes last.
     * Multi-valued references produce no column. The primary key always comes first, so the list
     * is never empty before the trailing comma is cut.
     */
    private static String entityFields(Entity entity){
        String statement = entity.primaryKeyName()+",";
        for(Attribute a:entity.getAttributes()){
            if(a.getType().equals(Attribute.ENTITY)) {
                if (a.getMultiplicity().equals(Attribute.MULTIPLICITY_1)) {
                    System.out.println("--------------: "+a.getEntity().getOptionVisible().getName());
                    System.out.println("--------------: "+simpleSelectObject(entity, a.getEntity(), a.getEntity().getOptionVisible(), true));
                    statement += simpleSelectObject(entity, a.getEntity(), a.getEntity().getOptionVisible(), true) + " as " + a.getName() + ",";
                }
            }else if(a.getType().equals(Attribute.BOOLEAN)){
                // A NULL boolean stays NULL; true maps to getYesValue and false to getNoValue,
                // each escaped as a literal. Example: yes Si and no No give 'Si' or 'No'.
                statement += "(CASE WHEN " + a.getName() + " IS NULL THEN NULL WHEN " + a.getName() + " THEN '" + literal(a.getYesValue()) + "' ELSE '" + literal(a.getNoValue()) + "' END) AS " + a.getName() + ",";
            }else if(a.getType().equals(Attribute.GEOMETRY)){
                statement+="ST_AsText("+	a.getName()+") AS "+	a.getName()+",";
                // The GeoJSON alias is fixed as _geo_json rather than taken from the attribute
                // name.
                statement+="ST_AsGeoJSON(CAST("+		a.getName()+" AS text)) AS _geo_json,";
            }else{
                statement+=a.getName()+",";
            }
        }
        if(entity.getParent() != null){
            statement+=entity.getParent()+"_id,";
        }
        // Removes the trailing comma left by the loop.
        return statement.substring(0,statement.length()-1);
    }

    /**
     * Raw stored column list used by simpleSelectTableRecord. Geometry attributes are skipped
     * entirely, a single-valued reference contributes the referenced entity's key column, and a
     * multi-valued reference contributes nothing. No parent key is added, unlike entityFields.
     */
    private static String tableFields(Entity entity){
        String statement = entity.primaryKeyName()+",";
        for(Attribute a:entity.getAttributes()){
            if(!a.getType().equals(Attribute.GEOMETRY)) {
                if (a.getType().equals(Attribute.ENTITY)) {
                    if (a.getMultiplicity().equals(Attribute.MULTIPLICITY_1)) {
                        statement += a.getEntity().primaryKeyName() + ",";
                    }
                } else {
                    statement += a.getName() + ",";
                }
            }
        }
        return statement.substring(0,statement.length()-1);
    }

    /**
     * Returns two comma lists in the same order under the keys fields and values, so each column
     * lines up with its :name placeholder. The columns are the entity's own key, the plain
     * attributes, the key of each single-valued reference, and the parent's key when parent is
     * given.
     */
    @Deprecated
    private static Map<String,String> entityPersistFields(Entity entity,Entity parent){
        Map<String,String> parts = new HashMap<String,String>(2);
        String statement = entity.primaryKeyName()+",";
        String values = ":"+entity.primaryKeyName()+",";
        for(Attribute a:entity.getAttributes()){
            if(a.getType().equals(Attribute.ENTITY)) {
                if (a.getMultiplicity().equals(Attribute.MULTIPLICITY_1)) {
                    statement += a.getEntity().primaryKeyName() + ",";
                    values += ":" + a.getEntity().primaryKeyName() + ",";
                }
            }else{
                statement += a.getName() + ",";
                values += ":" + a.getName() + ",";
            }
        }
        if(parent != null){
            statement+=parent.primaryKeyName()+",";
            values+=":"+parent.primaryKeyName()+",";
        }

        System.out.println("-----------------"+statement);
        System.out.println("-----------------"+values);
        // Both strings end with a comma from the loop, so cutting one character from each keeps
        // them aligned.
        parts.put("fields",statement.substring(0,statement.length()-1));
        parts.put("values",values.substring(0,values.length()-1));
        return parts;

    }

    /**
     * Looks up column a in entity's table where its key equals the column of the same name in the
     * parent table, written as schema.table.column. With subquery true the lookup is wrapped in
     * parentheses for use in a select list; otherwise it ends with a semicolon.
     */
    private static String simpleSelectObject(Entity parent, Entity entity, Attribute a, boolean subquery) {
        String statement = (subquery? "(":"") + "SELECT "+a.getName()+" FROM "+entity.getSchema()+"."+entity.getId()+ " WHERE " +entity.primaryKeyName()+"="+parent.getSchema()+"."+ parent.getId() + "."+entity.primaryKeyName()+(subquery? ")":";");
        return statement;
    }

    public static String simpleSelectObject(Entity entity){
        // Loads one row by primary key through a positional ? parameter, returning the display
        // columns from entityFields.
        String statement = "SELECT "+StatementUtil.entityFields(entity)+" FROM "+entity.getSchema()+"."+entity.getId()
                + " WHERE "+ entity.primaryKeyName()+" = ?;";
        return statement;
    }

    public static String simpleSelectTableRecord(Entity entity){
        // Same lookup with the raw stored columns of tableFields(Entity), so references come back
        // as key values and geometry is left out.
        String statement = "SELECT "+StatementUtil.tableFields(entity)+" FROM "+entity.getSchema()+"."+entity.getId()
                + " WHERE "+ entity.primaryKeyName()+" = ?;";
        return statement;
    }
    public static String deleteObject(Entity entity) {
        String statement = "DELETE FROM "+entity.getSchema()+"."+entity.getId()+" WHERE "+entity.primaryKeyName() +"=?;";
        return statement;
    }

    public static String getUpdateSQLStatement(Entity entity) {
        // The SET list comes from entityUpdateFields, and the row is matched by the named
        // parameter of the same name as the key. The key itself is not placed in the SET list.
        String statement = "UPDATE "+entity.getSchema()+"."+entity.getId()+" SET ";
        statement += entityUpdateFields(entity);
        //where
        return statement +" WHERE "+entity.primaryKeyName()+"=:"+entity.primaryKeyName();
    }

    /**
     * Builds name=:name pairs for plain attributes and key=:key pairs for single-valued
     * references. If the entity has neither, the string stays empty and substring(0,-1) throws
     * StringIndexOutOfBoundsException.
     */
    private static String entityUpdateFields(Entity entity){
        String statement = "";
        for(Attribute a:entity.getAttributes())
            if(a.getType().equals(Attribute.ENTITY)) {
                if (a.getMultiplicity().equals(Attribute.MULTIPLICITY_1))
                    statement += a.getEntity().primaryKeyName() + "=:" + a.getEntity().primaryKeyName() + ",";
            }else{
                statement += a.getName() + "=:" + a.getName() + ",";
            }
        System.out.println("-----------------"+statement);
        return statement.substring(0,statement.length()-1);
    }

    /**
     * Column names are written as double-quoted identifiers, while the placeholders use the raw
     * key. Columns and values follow the same pass over insertableColumns. Every key of
     * insertableColumns must also be in tableMap; otherwise get returns null and the equals call
     * throws.
     */
    public static String getPersistSQLStatement(Map<String,String> tableMap,Map<String,String> insertableColumns, String schema, String table) {
        String statement = "INSERT INTO "+schema+"."+table+"(";
        String values = " VALUES(";
        for(Map.Entry<String,String> c:insertableColumns.entrySet()){
            statement += "\""+ident(c.getKey())+"\",";
            // Example: a key geom typed GEOMETRY gives st_geometryfromtext(:geom,4326), while a
            // key name gives :name.
            if(tableMap.get(c.getKey()).equals(PGTableTypes.GEOMETRY)) {
                values += "st_geometryfromtext(:" + c.getKey() + ",4326),";
            }else{
                values += ":" + c.getKey() + ",";
            }
        }
        statement = statement.substring(0,statement.length()-1)+")";
        values = values.substring(0,values.length()-1)+")";

        return statement+values;
    }

    /**
     * Walks every tableMap column except pk. A column absent from insertable, or present with a
     * null value, is set to null, so a partial map clears every column it leaves out. Geometry
     * columns are converted from WKT with SRID 4326, and all other columns bind :column. Example:
     * tableMap {id,a,b}, pk id, insertable {a=1} gives SET "a"=:a,"b"=null WHERE "id"=:id, in map
     * order.
     */
    public static String getUpdateSQLStatement(Map<String,String> tableMap, Map<String, Object> insertable, String schema, String table,String pk) {
        String statement = "UPDATE " + schema + "." + table + " SET ";

        for(Map.Entry<String,String> c:tableMap.entrySet()){
            if(!c.getKey().equals(pk)) {
                if(insertable.containsKey(c.getKey())) {
                    if(insertable.get(c.getKey()) == null){
                        statement += "\"" + ident(c.getKey()) + "\"=null,";
                        continue;
                    }
                    if (c.getValue().equals(PGTableTypes.GEOMETRY)) {
                        statement += c.getKey() + "=st_geomfromtext(:" + c.getKey() + ",4326),";
                    } else {
                        statement += "\"" + ident(c.getKey()) + "\"=:" + c.getKey() + ",";
                    }
                }else
                    statement += "\""+ident(c.getKey()) + "\"=null,";
            }
        }

        // Removes the trailing comma; this needs at least one column besides pk.
        statement = statement.substring(0,statement.length()-1);
        statement+=" WHERE \""+ident(pk)+"\"=:"+pk;
        return statement;
    }

    public static String simpleSelectObject(Set<String> fields, String schema, String table) {
        // The key column is always table followed by _id, bound by position.
        String statement = "SELECT "+StatementUtil.tableFields(fields)+" FROM "+
                schema+"."+table
                + " WHERE "+ table+"_id=?";
        return statement;
    }

    public static String simpleSelectObject(String[] fields, String schema, String table) {
        // Same as the Set overload, with the column names taken from an array.
        String statement = "SELECT "+StatementUtil.tableFields(fields)+" FROM "+
                schema+"."+table
                + " WHERE "+ table+"_id=?";
        return statement;
    }

    /**
     * Joins names with commas in iteration order. An empty set leaves an empty string, and
     * substring then throws.
     */
    private static String tableFields(Set<String> fields){

        String statement = "";
        for(String c: fields )
            statement += c+",";
        return statement.substring(0,statement.length()-1);
    }

    /**
     * Array form of the same join; an empty array throws the same way.
     */
    private static String tableFields(String[] fields){

        String statement = "";
        for(String c: fields )
            statement += c+",";
        return statement.substring(0,statement.length()-1);
    }

    /**
     * Builds an OR chain of like ? tests over the VARCHAR columns only, one positional parameter
     * each. The final cut of 4 characters removes the trailing " OR ".
     */
    private static String tableWhereFields(Map<String, String> tableMap) {
        String statement = "";
        for(Map.Entry<String,String> c:tableMap.entrySet()) {
            if( c.getValue().equals(PGTableTypes.VARCHAR)) {
                statement += c.getKey() + " like ? OR ";
            }
        }
        return statement.substring(0,statement.length()-4);
    }

    /**
     * A null or empty array gives no clause. Otherwise the names become quoted identifiers joined
     * by commas. Example: [a, b] gives ORDER BY "a","b".
     */
    private static String orderBy(String[] orderFields){
        if(orderFields != null){
            if(orderFields.length > 0) {
                String statement = " ORDER BY ";
                for (String f : orderFields)
                    statement += "\""+ident(f)+"\",";
                return statement.substring(0, statement.length() - 1);
            }else
                return "";
        }else
            return "";
    }

    public static String simpleSelectTable(Set<String> fields, String schema, String table) {
        // An empty order array means no ORDER BY is added.
        return simpleSelectTable(fields, schema, table, new String[0]);
    }
    public static String simpleSelectTable(Set<String> fields, String schema, String table,
                                           String[] orderFields) {
        // Schema and table are concatenated unquoted here, unlike the filter and contains
        // overloads.
        String statement = "SELECT "+
                StatementUtil.tableFields(fields)+
                " FROM "+
                schema+"."+table+orderBy(orderFields);
        return statement;

    }

    public static String selectContains(Set<String> fields, String schema, String table, String geoField){
        // Delegates with an empty order array, so no ORDER BY is added.
        return selectContains(fields, schema, table, geoField, new String[0]);
    }

    public static String selectContains(Set<String> fields, String schema, String table, String geoField, String[] orderFields){
        // Keeps rows whose geoField intersects a geometry passed as WKT through the named
        // parameter geomtext, with SRID 4326.
        String statement = "SELECT "+
                StatementUtil.tableFields(fields)+
                " FROM \""+
                ident(schema)+"\".\""+ident(table)+"\""
                + " WHERE st_intersects(st_geometryfromtext(:geomtext,4326), \""+ident(geoField)+"\")"+orderBy(orderFields);
        return statement;
    }

    public static String simpleSelectTable(Set<String> fields, String schema, String table, SimpleFilter filter) {
        // Delegates with an empty order array, so no ORDER BY is added.
        return simpleSelectTable(fields, schema, table, filter,new String[0]);
    }
    public static String simpleSelectTable(Set<String> fields, String schema, String table,
                                           SimpleFilter filter, String[] orderFields) {
        // Schema and table are quoted as identifiers. The WHERE clause from
        // createRestrictionFilter is appended before ORDER BY, as SQL requires.
        String statement = "SELECT "+
                StatementUtil.tableFields(fields)+
                " FROM "+
                "\""+ident(schema)+"\".\""+ident(table)+"\"";
        statement+=createRestrictionFilter(filter);
        statement+=orderBy(orderFields);
        return statement;

    }

    public static String simpleSelectTable(String[] fields, String schema, String table, SimpleFilter filter) {
        // Takes no order fields and leaves schema and table unquoted.
        String statement = "SELECT "+
                StatementUtil.tableFields(fields)+
                " FROM "+
                schema+"."+table;
        statement+=createRestrictionFilter(filter);

        return statement;

    }

    /**
     * Joins the AND restrictions with AND and the OR restrictions with OR, rendering each by
     * toString. When both lists have entries, each group is parenthesized and the two are joined
     * with AND. Example: and [x=1,y=2], or [z=3,w=4] gives WHERE (x=1 AND y=2) AND (z=3 OR w=4).
     * When both lists are empty, only " WHERE " is returned.
     */
    public static String createRestrictionFilter(SimpleFilter filter){
        String statement = " WHERE ";
        // booth is true only when both lists have entries; it controls the three parenthesis
        // insertions below.
        boolean booth = !filter.getAndRrestrictions().isEmpty() && !filter.getOrRrestrictions().isEmpty();
        if(booth)
            statement+="(";
        if(!filter.getAndRrestrictions().isEmpty()) {
            for (Iterator i = filter.getAndRrestrictions().iterator(); i.hasNext();) {
                statement+=i.next().toString() + ( i.hasNext()? " AND ":"");
            }
        }
        if(booth)
            statement+=") AND (";
        if(!filter.getOrRrestrictions().isEmpty()) {
            for (Iterator i = filter.getOrRrestrictions().iterator(); i.hasNext();) {
                statement+=i.next().toString() + ( i.hasNext()? " OR ":"");
            }
        }
        if(booth)
            statement+=")";
        return statement;
    }

    /**
     * Uses the tableMap keys as columns and the params keys as named equality conditions joined by
     * AND. With match false, both sides are wrapped in UPPER for case-insensitive comparison.
     */
    @Deprecated
    public static String selectTableANDparams(Map<String,String> tableMap, String schema, String table, Map<String,Object> params, boolean match){
        String statement = "SELECT "+StatementUtil.tableFields(tableMap.keySet())+" FROM "+schema+"."+table+
                selectRestriccions(params, "=", "AND", match)+";";
        return statement;
    }

    /**
     * Cuts the last n characters. For the separator " AND " this removes "AND " and leaves a space
     * before the closing parenthesis. Example: params {a}, operator =, restriction AND, match true
     * gives WHERE (a = :a ). Empty params give an empty string.
     */
    @Deprecated
    private static String selectRestriccions(Map<String,Object> params, String operator, String restriction, boolean match){
        int n = operator.equals("OR")? 3:4;
        if(!params.isEmpty()){
            String statement = " WHERE (";
            for(Map.Entry<String,Object> c:params.entrySet()){
                if(match)
                    statement+=c.getKey()+" "+operator+" :"+ c.getKey()+" "+restriction+" ";
                else
                    statement+="UPPER(" + c.getKey()+") "+operator+" UPPER(:"+ c.getKey()+") "+restriction+" ";
            }
            return statement.substring(0,statement.length()-n)+")";
        }
        return "";

    }

    public static String deleteObject(String schema, String table, String tableIDName) {
        // Quotes schema, table and key column as identifiers, and binds the key by position.
        String statement = "DELETE FROM \""+ident(schema)+"\".\""+ident(table)+"\" WHERE \"" +ident(tableIDName) + "\" = ?";
        return statement;
    }

    public static String getInfSchemaTables(String table_schema){
        // Lists the table names in a schema; the schema is embedded as an escaped literal rather
        // than bound.
        String statement = "SELECT table_name FROM information_schema.tables WHERE table_schema = '"+literal(table_schema)+"';";
        return statement;
    }

    @Deprecated
    public static String getInfSchemaColumns(String table_schema){
        // Returns name, data type and owning table for every column in the schema.
        String statement =  "SELECT column_name, data_type, table_name FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '"+literal(table_schema)+"';";
        return statement;
    }

    @Deprecated
    public static String getInfSchemaColumns(String table_schema, String table_name){
        // Narrows the column listing to a single table.
        String statement =  "SELECT column_name, data_type FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '"+literal(table_schema)+"' AND TABLE_NAME = '"+literal(table_name)+"';";
        return statement;
    }

    public static String getInfExistColumn(String table_schema, String table_name, String column_name){
        // Returns a single count, zero when that column does not exist in the table.
        String statement =  "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = '"+literal(table_schema)+"' AND TABLE_NAME = '"+literal(table_name)+"' AND column_name = '"+literal(column_name)+"';";
        return statement;
    }

    public static String deleteTable(String table_schema, String table_name){
        // Names are joined with a dot and are not quoted.
        String statement = "DROP TABLE "+table_schema+'.'+table_name+";";
        return statement;
    }

    /**
     * Only entries with non-null values become columns, and both loops apply the same test, so
     * each column meets its placeholder as long as the unchanged map gives the same order twice.
     * The the_geom column is bound through st_GeomFromText with SRID 4326. Example: {a=1, b=null,
     * the_geom=w} gives INSERT INTO t(a,the_geom) VALUES(:a,st_GeomFromText(:the_geom,4326)).
     */
    public static String insert(Map<String,Object> reg,String tabla){
        String statement = "INSERT INTO "+tabla+"(";
        for(Map.Entry en:reg.entrySet())
            if(en.getValue()!=null)
                statement+=en.getKey()+",";
        statement = statement.substring(0, statement.length()-1)+") VALUES(";

        for(Map.Entry en:reg.entrySet())
            if(en.getValue()!=null){
                if(!en.getKey().equals("the_geom"))
                    statement+=":"+en.getKey()+",";
                else
                    statement+="st_GeomFromText(:"+en.getKey()+",4326),";
            }
        statement = statement.substring(0, statement.length()-1)+")";


        return statement;
    }

    /**
     * Skips null values and the key column tabla_id, so a null entry leaves its column unchanged
     * rather than clearing it. The key is still matched through :tabla_id, which the caller must
     * bind. Example: tabla t, {t_id=5, a=1, b=null} gives UPDATE t SET a=:a WHERE t_id=:t_id.
     */
    public static String update(Map<String,Object> reg,String tabla){
        String statement = "UPDATE "+tabla+" SET ";

        for(Map.Entry en:reg.entrySet())
            if(en.getValue()!=null && !en.getKey().equals(tabla+"_id")) {
                if (!en.getKey().equals("the_geom"))
                    statement += en.getKey() + "=:" + en.getKey() + ",";
                else
                    statement += en.getKey() + "=st_GeomFromText(:" + en.getKey() + ",4326),";
            }
        statement = statement.substring(0, statement.length()-1);
        statement+=" WHERE "+tabla+"_id=:"+tabla+"_id";
        System.out.println(statement);
        return statement;
    }

    public static String getCountByFieldFilterStatement(String schema, String entity, String field){
        // Counts the rows whose field equals the named parameter of the same name.
        return "SELECT COUNT(*) FROM "+schema+"."+entity+" WHERE "+field+"=:"+field;
    }
    public static String getCount(String schema, String entity) {
        return "SELECT COUNT(*) FROM "+schema+"."+entity;
    }

    /**
     * Queries the PostgreSQL catalog for the primary-key columns of schema.entity and their
     * formatted types. The regclass cast resolves the table, indisprimary selects its primary-key
     * index, and attnum = any(indkey) keeps the columns in that index. The cast raises an error
     * when the table does not exist.
     */
    public static String getPrimaryKeyStatement(String schema, String entity){
        String statement = "SELECT " +
                "CAST(pg_attribute.attname AS varchar), " +
                "CAST(format_type(pg_attribute.atttypid, pg_attribute.atttypmod) AS varchar) " +
                "FROM " +
                "pg_index, pg_class, pg_attribute, pg_namespace " +
                "WHERE " +
                " pg_class.oid = CAST('"+literal(schema)+"."+literal(entity)+"' AS regclass) AND " +
                " indrelid = pg_class.oid AND " +
                " nspname = '"+literal(schema)+"' AND " +
                " pg_class.relnamespace = pg_namespace.oid AND " +
                " pg_attribute.attrelid = pg_class.oid AND " +
                " pg_attribute.attnum = any(pg_index.indkey)" +
                " AND indisprimary";

        return statement;
    }
}
