SELECT currval(pg_get_serial_sequence('tb_policy', 'policyid'))
