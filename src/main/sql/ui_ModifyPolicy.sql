UPDATE tb_policy SET PolicyName = ''{1}'', Note = ''{2}'', IsEnable = {3}, LastModifiedTime = localtimestamp(0)
WHERE PolicyID = {0}
