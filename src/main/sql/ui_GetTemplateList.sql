SELECT tmpl_id, tmpl_displayname, tmpl_type, description, definition
FROM tb_dlp_templates
ORDER BY tmpl_displayname
