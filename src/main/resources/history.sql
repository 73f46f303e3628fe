-- The change log that StatementUtil.createEntityLogger installs on a table. Safe to load more than once.
CREATE SCHEMA IF NOT EXISTS history;

CREATE TABLE IF NOT EXISTS history.log(
    log_id bigserial PRIMARY KEY,
    table_schema text NOT NULL,
    table_name text NOT NULL,
    operation text NOT NULL,
    old_row jsonb,
    new_row jsonb,
    statement text,
    logged_at timestamptz NOT NULL DEFAULT now()
);

CREATE OR REPLACE FUNCTION history.log_row() RETURNS trigger AS $$
BEGIN
    INSERT INTO history.log(table_schema, table_name, operation, old_row, new_row, statement)
    VALUES (TG_TABLE_SCHEMA, TG_TABLE_NAME, TG_OP, to_jsonb(OLD), to_jsonb(NEW),
            CASE WHEN TG_ARGV[0]::boolean THEN current_query() END);
    RETURN NULL;
END;
$$ LANGUAGE plpgsql;

-- Logs every row that an INSERT, UPDATE or DELETE on schema.table changes; with log_statement, the statement's text too.
CREATE OR REPLACE FUNCTION history.install_logger(schema text, table_name text, log_statement boolean) RETURNS void AS $$
BEGIN
    EXECUTE format('CREATE TRIGGER history_logger AFTER INSERT OR UPDATE OR DELETE ON %I.%I FOR EACH ROW EXECUTE FUNCTION history.log_row(%L)',
                   schema, table_name, log_statement);
END;
$$ LANGUAGE plpgsql;
