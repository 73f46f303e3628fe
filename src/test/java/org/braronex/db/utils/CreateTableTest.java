/*
 * Runs the table-creation statements against an empty schema and then lets PostgreSQL show that it
 * keeps them. One test lists the primary keys and tries inserts that break foreign keys. The other
 * inserts a row made mostly of defaults and then tries rows that break NOT NULL or a varchar
 * length. Spring turns each constraint violation into DataIntegrityViolationException, which
 * assertThrows expects.
 */
package org.braronex.db.utils;

import com.icg.entityclassutils.Attribute;
import com.icg.entityclassutils.Entity;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;

import static org.braronex.db.utils.TestDatabase.attribute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CreateTableTest {
    static final String S = "create_test";
    /**
     * JUnit makes one instance per test method, so this initializer drops and recreates schema
     * create_test before every test.
     */
    JdbcTemplate jdbc = TestDatabase.connect(S).getJdbcTemplate();

    @Test
    void entityTablesHaveTheirKeysAndForeignKeysHold() {
        Entity customer = TestDatabase.customer(S);
        // Attribute 3 of the customer is the city reference. Its table must exist first, because
        // the customer's city_id column has to point at it.
        jdbc.execute(StatementUtil.getPGStatement(customer.getAttributes().get(3).getEntity(), null));
        // No other line creates orders, so this statement is expected to also create the child
        // table orders, with a customer_id column that refers to customer.
        jdbc.execute(StatementUtil.getPGStatement(customer, null));
        jdbc.execute(StatementUtil.createEntityDataStore(TestDatabase.entity(S, "store")));
        jdbc.execute(StatementUtil.createEntityDataBase(S, "base", "base_key"));
        // One key column per table, sorted by name: the tables built from entities use id_id, and
        // the table made by createEntityDataBase uses the key name it was given.
        assertEquals(List.of("base_key", "city_id", "customer_id", "orders_id", "store_id"), jdbc.queryForList(
                "SELECT column_name FROM information_schema.table_constraints JOIN information_schema.key_column_usage"
                        + " USING (constraint_schema, constraint_name) WHERE constraint_type = 'PRIMARY KEY'"
                        + " AND constraint_schema = ? ORDER BY 1", String.class, S));

        // Values are positional, so city's columns are expected in the order city_id, name.
        jdbc.update("INSERT INTO city VALUES (1, 'Lima')");
        jdbc.update("INSERT INTO customer(customer_id, city_id) VALUES (1, 1)");
        // City 9 does not exist, so the foreign key rejects this row.
        assertThrows(DataIntegrityViolationException.class,
                () -> jdbc.update("INSERT INTO customer(customer_id, city_id) VALUES (2, 9)"));
        jdbc.update("INSERT INTO orders(orders_id, customer_id) VALUES (1, 1), (2, 1)");
        assertThrows(DataIntegrityViolationException.class,
                () -> jdbc.update("INSERT INTO orders(orders_id, customer_id) VALUES (3, 9)"));
    }

    @Test
    void columnsTakeTheirDefaultsNotNullAndLength() {
        // With no default and NOT NULL, code must always be given, which row 2 omits.
        Attribute code = attribute("code", Attribute.INTEGER, null);
        code.setNullable(false);
        // The apostrophe checks that the default is written as a properly quoted literal. Length 5
        // admits the four characters of it's but not the six of longer.
        Attribute label = attribute("label", Attribute.VARCHAR, "it's");
        label.setLength(5);
        // Attribute.DATENOW as a default is expected to fill in today's date, so the query
        // compares day with current_date.
        jdbc.execute(StatementUtil.getPGStatement(TestDatabase.entity(S, "kinds", code, label,
                attribute("day", Attribute.DATE, Attribute.DATENOW), attribute("at", Attribute.TIME, "10:30"),
                attribute("flag", Attribute.BOOLEAN, "true"), attribute("note", Attribute.TEXT, "n"),
                attribute("place", Attribute.GEOMETRY, null)), null));

        jdbc.update("INSERT INTO kinds(kinds_id, code) VALUES (1, 7)");
        // Only key and code were inserted, so every other value here comes from a column default.
        // A time of 10:30 reads back as text 10:30:00.
        assertEquals(Map.of("label", "it's", "today", true, "at", "10:30:00", "flag", true, "note", "n"), jdbc.queryForMap(
                "SELECT label, day = current_date AS today, CAST(at AS text) AS at, flag, note FROM kinds"));
        assertThrows(DataIntegrityViolationException.class, () -> jdbc.update("INSERT INTO kinds(kinds_id) VALUES (2)"));
        assertThrows(DataIntegrityViolationException.class,
                () -> jdbc.update("INSERT INTO kinds(kinds_id, code, label) VALUES (3, 7, 'longer')"));
    }
}
