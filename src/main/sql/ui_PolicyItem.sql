SELECT PolicyName, Note, IsEnable, Source, CreationTime, LastModifiedTime
FROM tb_policy
WHERE TypeID = {0} AND PolicyID = {1}
