INSERT INTO tb_dlp_templates (tmpl_id, tmpl_displayname, tmpl_type, description, definition)
VALUES ({0}, {1}, {2}, {3}, {4})
