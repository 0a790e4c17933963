DELETE FROM tb_dlp_templates WHERE tmpl_id = {0}
