SELECT PolicyID FROM tb_policy WHERE TypeID = {0} AND PolicyKind = 2 ORDER BY PolicyID
