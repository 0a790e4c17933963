SELECT PolicyID, PolicyName, IsEnable, Source FROM tb_policy WHERE TypeID = {0} AND PolicyKind = 1
