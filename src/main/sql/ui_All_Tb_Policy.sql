SELECT PolicyID FROM tb_policy ORDER BY PolicyID
