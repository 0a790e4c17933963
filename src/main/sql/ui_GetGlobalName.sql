SELECT tmpl_id FROM tb_dlp_templates WHERE tmpl_displayname = ''{0}''
