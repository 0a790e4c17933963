SELECT PolicyID, PolicyName, CreationTime, LastModifiedTime, Note FROM tb_policy WHERE TypeID = {0} AND PolicyKind = 1
