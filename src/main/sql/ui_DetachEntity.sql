DELETE FROM tb_policy_entity WHERE PolicyID = {0} AND EntityID = {1}
