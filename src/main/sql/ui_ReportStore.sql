INSERT INTO tb_report_by (period, category, entity_type, entity_name) VALUES ({0}, {1}, {2}, ''{3}'')
