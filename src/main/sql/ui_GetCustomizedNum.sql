SELECT COUNT(*) AS num FROM tb_dlp_templates WHERE tmpl_type = 0
