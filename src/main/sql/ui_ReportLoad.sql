SELECT entity_type, entity_name FROM tb_report_by WHERE period = {0} AND category = {1} ORDER BY id
