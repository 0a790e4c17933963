SELECT PolicyID FROM tb_policy WHERE TypeID = 1 ORDER BY PolicyID
