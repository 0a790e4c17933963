UPDATE tb_policy_entity SET Priority = {0}
WHERE EntityID = {1} AND PolicyID = {2}
  AND PolicyID IN (SELECT PolicyID FROM tb_policy WHERE TypeID = {3})
