UPDATE tb_dlp_templates SET tmpl_displayname = {0}, description = {1}, definition = {2} WHERE tmpl_id = {3}
