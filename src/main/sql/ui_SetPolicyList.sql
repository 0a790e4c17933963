INSERT INTO tb_policy_list (PolicyID, ListID, ListType) VALUES ({0}, {1}, {2})
ON CONFLICT (PolicyID, ListType) DO UPDATE SET ListID = EXCLUDED.ListID
