INSERT INTO tb_policy (TypeID, PolicyKind, PolicyName, Note, IsEnable) VALUES ({0}, 0, ''{1}'', ''{2}'', {3})
