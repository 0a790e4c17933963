INSERT INTO tb_dlp_digital_assets (da_id, da_displayname, da_group, da_type, description)
VALUES ({0}, {1}, {2}, {3}, {4})
