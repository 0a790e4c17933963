SELECT 1 AS id, version() AS version
