SELECT FavoriteID, FavoriteName, Description, LogFilters
FROM tb_log_favorite
ORDER BY FavoriteID
