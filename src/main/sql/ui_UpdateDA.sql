UPDATE tb_dlp_digital_assets SET da_displayname = {0}, da_group = {1}, da_type = {2}, description = {3}
WHERE da_id = {4}
