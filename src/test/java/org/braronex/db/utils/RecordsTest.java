/*
 * Checks the statements that write and read rows in two forms. The first works through the entity
 * model: a customer with a city reference and child orders is inserted, selected with readable
 * values, selected by parent, updated and deleted, and a link row is inserted. The second works
 * through a plain table described by a map from column name to information_schema type. It runs
 * insert, update, select by key and delete, plus insert and update built from a row map.
 */
package org.braronex.db.utils;

import com.icg.entityclassutils.Attribute;
import com.icg.entityclassutils.Entity;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RecordsTest {
    static final String S = "records_test";
    NamedParameterJdbcTemplate db = TestDatabase.connect(S);
    JdbcTemplate jdbc = db.getJdbcTemplate();

    /**
     * Each customer refers to city 1, the only city. geom goes as WKT text with SQL type OTHER
     * rather than as a varchar.
     */
    MapSqlParameterSource customer(long id, String name, boolean active) {
        return new MapSqlParameterSource("customer_id", id).addValue("name", name).addValue("active", active)
                .addValue("geom", "POINT(1 2)", Types.OTHER).addValue("city_id", 1);
    }

    @Test
    void entityRecordsAreInsertedReadUpdatedAndDeleted() {
        Entity customer = TestDatabase.customer(S);
        Entity city = customer.getAttributes().get(3).getEntity();
        Entity orders = customer.getAttributes().get(4).getEntity();
        jdbc.execute(StatementUtil.getPGStatement(city, null));
        // This also creates orders, which the inserts below need.
        jdbc.execute(StatementUtil.getPGStatement(customer, null));
        db.update(StatementUtil.getPersistSQLStatement(city, null, null), Map.of("city_id", 1, "name", "Lima"));
        String insert = StatementUtil.getPersistSQLStatement(customer, null, null);
        db.update(insert, customer(1, "Ana", true));
        db.update(insert, customer(2, "Bo", false));
        // With customer as parent, the orders insert takes a customer_id parameter.
        insert = StatementUtil.getPersistSQLStatement(orders, customer, null);
        db.update(insert, Map.of("orders_id", 1, "total", 10, "customer_id", 1));
        db.update(insert, Map.of("orders_id", 2, "total", 20, "customer_id", 2));

        List<Map<String, Object>> list = db.queryForList(StatementUtil.simpleSelectTable(customer, null), Map.of());
        // The booleans come back as the entity's labels Yes and No, in insert order.
        assertEquals(List.of("Yes", "No"), list.stream().map(r -> r.get("active")).toList());
        assertEquals("POINT(1 2)", list.get(0).get("geom"));
        // The city column shows the city's visible name rather than its key.
        assertEquals("Lima", list.get(0).get("city"));
        // The customer_id parameter limits the orders to customer 2, whose order has key 2, read
        // as a Long from bigint.
        assertEquals(List.of(2L), db.queryForList(StatementUtil.simpleSelectTable(orders, 2L),
                Map.of("customer_id", 2)).stream().map(r -> r.get("orders_id")).toList());
        // The raw record has no geom, and its booleans stay booleans. customer_id reads as Long
        // and city_id as Integer, and the map's equals needs exactly those types.
        assertEquals(Map.of("customer_id", 1L, "name", "Ana", "active", true, "city_id", 1),
                jdbc.queryForMap(StatementUtil.simpleSelectTableRecord(customer), 1L));

        // The same parameter source updates row 1, changing name to Ann and active to false.
        db.update(StatementUtil.getUpdateSQLStatement(customer), customer(1, "Ann", false));
        Map<String, Object> row = jdbc.queryForMap(StatementUtil.simpleSelectObject(customer), 1L);
        assertEquals(List.of("Ann", "No", "Lima"), List.of(row.get("name"), row.get("active"), row.get("city")));

        // Order 2 refers to customer 2, so it goes first, or the foreign key would block the
        // customer's delete.
        jdbc.update(StatementUtil.deleteObject(orders), 2L);
        assertEquals(1, jdbc.update(StatementUtil.deleteObject(customer), 2L));
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM customer", Integer.class));

        // Attribute 4 has multiplicity * and is given rel tag. The test creates customer_tag
        // itself and expects the parent key and then the related key to be inserted into it.
        Attribute tags = customer.getAttributes().get(4);
        tags.setRel("tag");
        jdbc.execute("CREATE TABLE customer_tag(customer_id bigint, tag_id bigint)");
        jdbc.update(StatementUtil.getAttributePersistSQL(tags), 1L, 7L);
        assertEquals(Map.of("customer_id", 1L, "tag_id", 7L), jdbc.queryForMap("SELECT * FROM customer_tag"));
    }

    @Test
    void tableRecordsFollowTheColumnTypeMap() {
        jdbc.execute(StatementUtil.createEntityDataBase(S, "place", "place_id"));
        jdbc.execute("ALTER TABLE place ADD COLUMN name varchar(20), ADD COLUMN kind varchar(20), ADD COLUMN the_geom geometry");
        Map<String, String> types = new HashMap<>();
        // Each row of the column query holds column_name first and data_type second. This fills
        // the type map that the statements below read.
        jdbc.query(StatementUtil.getInfSchemaColumns(S, "place"), rs -> { types.put(rs.getString(1), rs.getString(2)); });
        // The SQL expression is aliased as wkt, which is the key the row is read back under.
        Set<String> read = Set.of("name", "kind", "ST_AsText(the_geom) AS wkt");
        Table table = new Table();
        table.setSchema(S);
        table.setTable("place");

        // The second map's keys choose the columns to write.
        db.update(StatementUtil.getPersistSQLStatement(types, Map.of("place_id", "", "name", "", "kind", "", "the_geom", ""), S, "place"),
                Map.of("place_id", 1, "name", "Park", "kind", "green", "the_geom", "POINT(1 1)"));
        // Only name and the_geom of row 1 change, and kind stays green until the delete.
        db.update(StatementUtil.getUpdateSQLStatement(types, Map.of("name", "", "the_geom", ""), S, "place", "place_id"),
                Map.of("place_id", 1, "name", "Plaza", "the_geom", "POINT(2 2)"));
        // Map.of rejects null values, so a HashMap holds the expected null kind.
        Map<String, Object> row = new HashMap<>();
        row.put("name", "Plaza");
        row.put("kind", null);
        row.put("wkt", "POINT(2 2)");
        assertEquals(row, new HashMap<>(jdbc.queryForMap(StatementUtil.simpleSelectObject(read, S, "place"), 1L)));
        assertEquals(1, jdbc.update(StatementUtil.deleteObject(table.getSchema(), table.getTable(), table.getPrimaryKey()), 1L));

        // A HashMap is needed because the row map is changed below.
        Map<String, Object> reg = new HashMap<>(Map.of("place_id", 2, "name", "Lake", "kind", "blue", "the_geom", "POINT(3 3)"));
        // The table name is passed already qualified with the schema.
        db.update(StatementUtil.insert(reg, S + ".place"), reg);
        reg.put("name", "Pond");
        // kind is set to null, yet the expected row keeps blue, so the update is expected to leave
        // out null entries. The unqualified table name resolves through the connection's
        // currentSchema.
        reg.put("kind", null);
        reg.put("the_geom", "POINT(4 4)");
        db.update(StatementUtil.update(reg, "place"), reg);
        row.putAll(Map.of("name", "Pond", "kind", "blue", "wkt", "POINT(4 4)"));
        assertEquals(row, new HashMap<>(jdbc.queryForMap(StatementUtil.simpleSelectObject(read.toArray(new String[0]), S, "place"), 2L)));
    }
}
