INSERT INTO tb_log_favorite (FavoriteName, Description, LogFilters) VALUES (''{0}'', ''{1}'', ''{2}'')
