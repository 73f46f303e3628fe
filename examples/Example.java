/*
 * Assembles two entities of schema shop in memory and prints the SQL that StatementUtil generates
 * for them: the city's table, the customer's table, an insert for a customer and a select of
 * customers. Nothing is run against a database. The city comes first because the customer's city
 * attribute points at the city's table and key column.
 */
import com.icg.entityclassutils.Attribute;
import com.icg.entityclassutils.Entity;
import org.braronex.db.utils.StatementUtil;

import java.util.List;

/** Builds a city and a customer that refers to it, and prints the statements that StatementUtil writes for them. */
public class Example {

    /**
     * Every attribute gets length 60 and single multiplicity. Callers then set what a type needs,
     * such as yes/no labels or a referenced entity.
     */
    static Attribute attribute(String name, String type) {
        Attribute a = new Attribute();
        a.setName(name);
        a.setType(type);
        a.setLength(60);
        a.setMultiplicity(Attribute.MULTIPLICITY_1);
        return a;
    }

    /**
     * List.of gives a fixed-size list that also rejects null elements, so attributes cannot be
     * added to the entity afterwards.
     */
    static Entity entity(String id, Attribute... attributes) {
        Entity e = new Entity();
        e.setSchema("shop");
        e.setId(id);
        e.setAttributes(List.of(attributes));
        return e;
    }

    public static void main(String[] args) {
        Attribute cityName = attribute("name", Attribute.VARCHAR);
        Entity city = entity("city", cityName);
        // The name column stands for a city. RecordsTest expects a customer select to show the
        // city's name under the key city.
        city.setOptionVisible(cityName);

        Attribute active = attribute("active", Attribute.BOOLEAN);
        active.setYesValue("yes");
        active.setNoValue("no");
        Attribute cityRef = attribute("city", Attribute.ENTITY);
        cityRef.setEntity(city);
        cityRef.setRel("shop.city");
        cityRef.setRelID("city_id");
        Entity customer = entity("customer", attribute("name", Attribute.VARCHAR), active, cityRef);

        System.out.println(StatementUtil.getPGStatement(city, null));
        System.out.println(StatementUtil.getPGStatement(customer, null));
        System.out.println(StatementUtil.getPersistSQLStatement(customer, null, null));
        System.out.println(StatementUtil.simpleSelectTable(customer, null));
    }
}
