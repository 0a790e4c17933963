DELETE FROM tb_policy_entity WHERE EntityID = {0} AND PolicyID = {1};
DELETE FROM tb_policy p
WHERE p.PolicyID = {1} AND p.PolicyKind = 0
  AND NOT EXISTS (SELECT 1 FROM tb_policy_entity e WHERE e.PolicyID = p.PolicyID)
