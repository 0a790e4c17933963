INSERT INTO tb_policy_type (TypeID, TimeToLive) VALUES ({0}, {1})
ON CONFLICT (TypeID) DO UPDATE SET TimeToLive = EXCLUDED.TimeToLive
