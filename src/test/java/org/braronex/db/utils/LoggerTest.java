/*
 * Installs the history logging from the history.sql resource and attaches a logger to a new table
 * item. It then checks that history.log receives one row per insert, update and delete, in that
 * order. Each row carries the table name and operation, the old and new row as JSON, and a null
 * statement.
 */
package org.braronex.db.utils;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LoggerTest {
    static final String S = "logger_test";
    JdbcTemplate jdbc = TestDatabase.connect(S).getJdbcTemplate();

    @Test
    void loggerWritesARowForEachChange() throws Exception {
        String history = new String(getClass().getResourceAsStream("/history.sql").readAllBytes(), StandardCharsets.UTF_8);
        jdbc.execute(history);
        // The history schema lies outside the dropped test schema and survives between runs, so
        // the script must run again without failing.
        jdbc.execute(history);
        // Rows left by earlier runs under the same schema name would otherwise join the result.
        jdbc.update("DELETE FROM history.log WHERE table_schema = ?", S);
        jdbc.execute(StatementUtil.createEntityDataBase(S, "item", "item_id"));
        jdbc.execute(StatementUtil.createEntityLogger(S, "item"));

        jdbc.update("INSERT INTO item VALUES (1)");
        jdbc.update("UPDATE item SET item_id = 2");
        jdbc.update("DELETE FROM item");
        // An INSERT has no old row and a DELETE has no new row, so those columns read as null.
        assertEquals(List.of(Arrays.asList("item", "INSERT", null, "{\"item_id\": 1}", null),
                        Arrays.asList("item", "UPDATE", "{\"item_id\": 1}", "{\"item_id\": 2}", null),
                        Arrays.asList("item", "DELETE", "{\"item_id\": 2}", null, null)),
                jdbc.query("SELECT table_name, operation, CAST(old_row AS text), CAST(new_row AS text), statement"
                                + " FROM history.log WHERE table_schema = ? ORDER BY log_id",
                        (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)), S));
    }
}
