SELECT tmpl_id, tmpl_displayname, tmpl_type, description, definition
FROM tb_dlp_templates
WHERE tmpl_displayname = {0}
