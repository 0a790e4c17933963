SELECT tmpl_id FROM tb_dlp_templates WHERE tmpl_type = 0 ORDER BY tmpl_id
