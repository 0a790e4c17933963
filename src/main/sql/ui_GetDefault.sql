SELECT tmpl_id FROM tb_dlp_templates WHERE tmpl_type = 1 ORDER BY tmpl_id
