SELECT da_id, da_displayname FROM tb_dlp_digital_assets WHERE da_group = 1 ORDER BY da_displayname
