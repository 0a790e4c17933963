INSERT INTO tb_policy_entity (PolicyID, EntityType, EntityName, Priority)
VALUES ({0}, {2}, replace(''{1}'', chr(92)||chr(92), chr(92)),
  (SELECT COALESCE(MAX(e.Priority), 0) + 1 FROM tb_policy_entity e JOIN tb_policy p ON p.PolicyID = e.PolicyID
   WHERE p.TypeID = (SELECT TypeID FROM tb_policy WHERE PolicyID = {0})))
ON CONFLICT DO NOTHING
