SELECT EntityType, EntityID, EntityName, Priority FROM tb_policy_entity WHERE PolicyID = {0} ORDER BY Priority, EntityID
