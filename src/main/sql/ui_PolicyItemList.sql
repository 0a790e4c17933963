SELECT PolicyID, PolicyName, IsEnable, Source, CreationTime, LastModifiedTime
FROM tb_policy
WHERE TypeID = {0} AND PolicyKind = 0
ORDER BY PolicyID
