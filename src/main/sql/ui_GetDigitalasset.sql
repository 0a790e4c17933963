SELECT da_id, da_displayname, da_group, da_type, description, definition
FROM tb_dlp_digital_assets
ORDER BY da_displayname
