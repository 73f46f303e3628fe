/*
 * Creates a table of three places, two with polygons and one without geometry, and runs
 * StatementUtil's selects against it. The selects cover sorting, AND and OR filters with named
 * parameters, a point-in-polygon test, matching with and without case, counts and
 * information_schema lookups. Results are compared as lists of names, so the expected order
 * matters wherever a sort is requested.
 */
package org.braronex.db.utils;

import com.icg.entityclassutils.SimpleFilter;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QueriesTest {
    static final String S = "queries_test";
    NamedParameterJdbcTemplate db = TestDatabase.connect(S);
    JdbcTemplate jdbc = db.getJdbcTemplate();
    /**
     * The same column appears as a Set and as an array, because the overloads take one or the
     * other, either as columns to read or as the sort order.
     */
    Set<String> name = Set.of("name");
    String[] byName = {"name"};

    QueriesTest() {
        // The constructor runs once per test after connect has emptied the schema, so every test
        // sees exactly these three rows.
        jdbc.execute("CREATE TABLE place(place_id bigint PRIMARY KEY, name varchar(20), visits integer, the_geom geometry)");
        // Park covers the square from 0 to 2 and Lake the square from 5 to 6. Pond has no geometry
        // and so never matches a containment test.
        jdbc.execute("INSERT INTO place VALUES (1, 'Park', 10, ST_GeomFromText('POLYGON((0 0,0 2,2 2,2 0,0 0))', 4326)),"
                + " (2, 'Lake', 5, ST_GeomFromText('POLYGON((5 5,5 6,6 6,6 5,5 5))', 4326)), (3, 'Pond', 1, NULL)");
    }

    List<String> names(String sql, Map<String, ?> params) {
        return db.queryForList(sql, params, String.class);
    }

    @Test
    void selectsSortFilterAndCount() {
        // Sorted by name, the three rows come back as Lake, Park, Pond.
        assertEquals(List.of("Lake", "Park", "Pond"), names(StatementUtil.simpleSelectTable(name, S, "place", byName), Map.of()));

        SimpleFilter filter = new SimpleFilter();
        // With visits > 2, Park (10) and Lake (5) pass. name <> 'Lake' then leaves Park.
        filter.getAndRrestrictions().addAll(List.of("visits > :visits", "name <> 'Lake'"));
        assertEquals(List.of("Park"), names(StatementUtil.simpleSelectTable(byName, S, "place", filter), Map.of("visits", 2)));
        filter.getOrRrestrictions().addAll(List.of("name = 'Lake'", "name = 'Pond'"));
        // remove(1) removes by index, so the name <> 'Lake' condition goes and visits > :visits
        // stays. Only Lake passes both it and the OR group, since Pond has 1 visit.
        filter.getAndRrestrictions().remove(1);
        assertEquals(List.of("Lake"), names(StatementUtil.simpleSelectTable(name, S, "place", filter), Map.of("visits", 2)));
        filter.getAndRrestrictions().clear();
        // With no AND conditions left, the OR group alone selects Lake and Pond.
        assertEquals(List.of("Lake", "Pond"), names(StatementUtil.simpleSelectTable(name, S, "place", filter, byName), Map.of()));

        // The point (1 1), bound as WKT under the name geomtext, lies inside Park's square only.
        assertEquals(List.of("Park"), names(StatementUtil.selectContains(name, S, "place", "the_geom"), Map.of("geomtext", "POINT(1 1)")));
        Map<String, String> types = Map.of("name", "character varying", "visits", "integer");
        // With true, PARK matches no row; with false, it matches Park. The flag therefore decides
        // whether case counts.
        assertEquals(0, db.queryForList(StatementUtil.selectTableANDparams(types, S, "place", Map.of("name", ""), true), Map.of("name", "PARK")).size());
        assertEquals(1, db.queryForList(StatementUtil.selectTableANDparams(types, S, "place", Map.of("name", ""), false), Map.of("name", "PARK")).size());

        assertEquals(3, jdbc.queryForObject(StatementUtil.getCount(S, "place"), Integer.class));
        // Only Lake has 5 visits.
        assertEquals(1, db.queryForObject(StatementUtil.getCountByFieldFilterStatement(S, "place", "visits"), Map.of("visits", 5), Integer.class));
    }

    @Test
    void catalogDescribesTheTables() {
        // PostGIS lives in public, so the test schema lists only place.
        assertEquals(List.of("place"), jdbc.queryForList(StatementUtil.getInfSchemaTables(S), String.class));
        assertTrue(jdbc.queryForList(StatementUtil.getInfSchemaColumns(S))
                .contains(Map.of("column_name", "the_geom", "data_type", "USER-DEFINED", "table_name", "place")));
        assertEquals(Set.of("place_id", "name", "visits", "the_geom"), jdbc.queryForList(StatementUtil.getInfSchemaColumns(S, "place"))
                .stream().map(r -> r.get("column_name")).collect(Collectors.toSet()));
        assertEquals(1, jdbc.queryForObject(StatementUtil.getInfExistColumn(S, "place", "visits"), Integer.class));
        assertEquals(0, jdbc.queryForObject(StatementUtil.getInfExistColumn(S, "place", "size"), Integer.class));
        // The key row holds the column name first and then its type.
        assertEquals(List.of("place_id", "bigint"), jdbc.queryForList(StatementUtil.getPrimaryKeyStatement(S, "place")).get(0).values().stream().toList());
    }
}
