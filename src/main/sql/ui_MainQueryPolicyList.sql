SELECT p.PolicyID, p.PolicyName, p.IsEnable, p.Source, e.EntityType, e.EntityID, e.EntityName, e.Priority
FROM tb_policy p
JOIN tb_policy_entity e ON e.PolicyID = p.PolicyID
WHERE p.TypeID = {0} AND p.PolicyKind = 0 AND p.PolicyID IN {1}
ORDER BY e.Priority, e.EntityID
