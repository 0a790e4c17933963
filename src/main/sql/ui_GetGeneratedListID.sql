SELECT currval(pg_get_serial_sequence('tb_approved_list', 'listid'))
