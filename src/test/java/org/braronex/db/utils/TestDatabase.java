/*
 * Gives each test class an empty schema of its own on a PostgreSQL server that has PostGIS. It
 * also builds the entity model that the tests turn into statements. connect drops and recreates
 * the schema on every call, so any JdbcTemplate it returns starts from no tables. The entity
 * helper stamps each attribute with its owner's name, which statements that receive only an
 * attribute rely on.
 */
package org.braronex.db.utils;

import com.icg.entityclassutils.Attribute;
import com.icg.entityclassutils.Entity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import java.util.ArrayList;
import java.util.List;

/** PostgreSQL at localhost:5432 with the password that .ci/run sets, a schema of the test's own, and the model the tests build. */
class TestDatabase {

    static NamedParameterJdbcTemplate connect(String schema) {
        // The search path puts the test schema first, so unqualified tables land there, and then
        // public, so PostGIS types and functions resolve.
        JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:postgresql://localhost:5432/postgres?currentSchema=" + schema + ",public", "postgres", "postgres"));
        // IF NOT EXISTS lets every test class run this again.
        jdbc.execute("CREATE EXTENSION IF NOT EXISTS postgis SCHEMA public");
        // CASCADE removes whatever tables a previous run left in the schema.
        jdbc.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE; CREATE SCHEMA " + schema);
        return new NamedParameterJdbcTemplate(jdbc);
    }

    /**
     * Each attribute gets length 20 unless changed, and a null default leaves the column without
     * one.
     */
    static Attribute attribute(String name, String type, String defaultValue) {
        Attribute a = new Attribute();
        a.setName(name);
        a.setType(type);
        a.setLength(20);
        a.setDefaultValue(defaultValue);
        a.setMultiplicity(Attribute.MULTIPLICITY_1);
        return a;
    }

    static Entity entity(String schema, String id, Attribute... attributes) {
        Entity e = new Entity();
        e.setSchema(schema);
        e.setId(id);
        // A mutable ArrayList, unlike List.of, lets attributes be added later.
        e.setAttributes(new ArrayList<>(List.of(attributes)));
        // parentName is schema.id, as in structure_test.shop.
        for (Attribute a : attributes)
            a.setParentName(schema + "." + id);
        return e;
    }

    /** A customer with a name, a boolean, a geometry, a reference to a city (attribute 3) and a child entity of orders (attribute 4). */
    static Entity customer(String schema) {
        Entity city = entity(schema, "city", attribute("name", Attribute.VARCHAR, null));
        // The name column is what a customer select shows for its city.
        city.setOptionVisible(city.getAttributes().get(0));
        Attribute active = attribute("active", Attribute.BOOLEAN, null);
        active.setYesValue("Yes");
        active.setNoValue("No");
        Attribute cityRef = attribute("city", Attribute.ENTITY, null);
        cityRef.setEntity(city);
        cityRef.setRel(schema + ".city");
        // rel names the schema-qualified city table and relID its key column.
        cityRef.setRelID("city_id");
        Entity orders = entity(schema, "orders", attribute("total", Attribute.INTEGER, null));
        // Parent customer gives orders a customer_id column that refers back to customer.
        orders.setParent("customer");
        Attribute ordersRef = attribute("orders", Attribute.ENTITY, null);
        ordersRef.setEntity(orders);
        // Multiplicity * marks orders as the customer's child list rather than a single reference.
        ordersRef.setMultiplicity("*");
        return entity(schema, "customer", attribute("name", Attribute.VARCHAR, null), active,
                attribute("geom", Attribute.GEOMETRY, null), cityRef, ordersRef);
    }
}
