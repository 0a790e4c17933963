SELECT PolicyID FROM tb_policy WHERE TypeID = 3 ORDER BY PolicyID
