/*
 * Checks the statements that change existing tables. It adds columns and a foreign key to a table
 * that starts with only its key, then drops those columns, a many-valued attribute and a whole
 * table. It also checks the script that turns one attribute list into another. The columns helper
 * reads the live definition back so that each result can be compared as text.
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

class StructureTest {
    static final String S = "structure_test";
    JdbcTemplate jdbc = TestDatabase.connect(S).getJdbcTemplate();

    /**
     * Gives one line per column in table order, such as name character varying 40. coalesce drops
     * the length for types that have none, because concatenating NULL gives NULL.
     */
    List<String> columns(String table) {
        return jdbc.queryForList("SELECT column_name || ' ' || data_type || coalesce(' ' || character_maximum_length, '')"
                + " FROM information_schema.columns WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position", String.class, S, table);
    }

    @Test
    void alterStatementsAddAndDropColumnsKeysAndTables() {
        jdbc.execute(StatementUtil.createEntityDataBase(S, "city", "city_id"));
        Attribute name = attribute("name", Attribute.VARCHAR, null);
        Attribute city = attribute("city", Attribute.ENTITY, null);
        Attribute tags = attribute("tag", Attribute.ENTITY, null);
        tags.setMultiplicity("*");
        tags.setRel("tag");
        Entity shop = TestDatabase.entity(S, "shop", name, city, tags);
        // The store starts with shop_id only. The added name and city columns make the three
        // values of the insert below fit.
        jdbc.execute(StatementUtil.createEntityDataStore(shop));
        jdbc.execute(StatementUtil.alterAddColumn(shop, name));
        jdbc.execute(StatementUtil.alterAddColumn(shop, city));
        // From here on, the city column must hold an existing city_id, so 9 fails.
        jdbc.execute(StatementUtil.alterAddForeignKey(S + ".shop", "city", "city_id"));
        jdbc.update("INSERT INTO city VALUES (1)");
        jdbc.update("INSERT INTO shop VALUES (1, 'A', 1)");
        assertThrows(DataIntegrityViolationException.class, () -> jdbc.update("INSERT INTO shop VALUES (2, 'B', 9)"));

        // The final table list holds only shop, so dropping the tags attribute is expected to
        // remove this link table.
        jdbc.execute("CREATE TABLE shop_tag(shop_id bigint, tag_id bigint)");
        // Only the attribute is passed, and the table comes from its parentName.
        jdbc.execute(StatementUtil.alterDropColumn(name));
        jdbc.execute(StatementUtil.alterDropColumn(city));
        jdbc.execute(StatementUtil.alterDropColumn(tags));
        assertEquals(List.of("shop_id bigint"), columns("shop"));
        // city can go once shop's city column, and its foreign key with it, is gone.
        jdbc.execute(StatementUtil.deleteTable(S, "city"));
        assertEquals(List.of("shop"), jdbc.queryForList(StatementUtil.getInfSchemaTables(S), String.class));
    }

    @Test
    void structureScriptAddsNewAndReplacesChangedAttributes() {
        Attribute size = attribute("size", Attribute.INTEGER, null);
        List<Attribute> current = List.of(attribute("name", Attribute.VARCHAR, null), size);
        jdbc.execute(StatementUtil.getPGStatement(TestDatabase.entity(S, "shop", current.toArray(new Attribute[0])), null));
        jdbc.update("INSERT INTO shop VALUES (1, 'A', 3)");
        Attribute longName = attribute("name", Attribute.VARCHAR, null);
        longName.setLength(40);
        Attribute sameSize = attribute("size", Attribute.INTEGER, null);
        List<Attribute> nuevo = List.of(longName, sameSize, attribute("opened", Attribute.DATE, Attribute.DATENOW));
        TestDatabase.entity(S, "shop", nuevo.toArray(new Attribute[0])); // gives each its parentName

        // Identical lists give an empty script.
        assertEquals("", StatementUtil.getUpdateStructStatement(current, current));
        jdbc.execute(StatementUtil.getUpdateStructStatement(current, nuevo));
        // name now follows size, so the lengthened attribute is dropped and added again rather
        // than altered. size is left in place and keeps its value 3. opened is new and is added.
        assertEquals(List.of("shop_id bigint", "size integer", "name character varying 40", "opened date"), columns("shop"));
        assertEquals(Map.of("size", 3), jdbc.queryForMap("SELECT size FROM shop"));
    }
}
