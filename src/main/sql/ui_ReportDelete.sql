DELETE FROM tb_report_by WHERE period = {0} AND category = {1}
