SELECT FavoriteID, FavoriteName, Description, LogFilters
FROM tb_log_favorite
WHERE FavoriteID = {0}
