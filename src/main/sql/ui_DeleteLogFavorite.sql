DELETE FROM tb_log_favorite WHERE FavoriteID = {0}
