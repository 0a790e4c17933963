INSERT INTO tb_rule (PolicyID, TimePeriodID, ActiveTime, RuleValue)
SELECT PolicyID, {1}, {2}, ''{3}'' FROM tb_policy WHERE TypeID = {0} AND PolicyKind = 1
ON CONFLICT (PolicyID, ActiveTime) DO UPDATE SET TimePeriodID = EXCLUDED.TimePeriodID, RuleValue = EXCLUDED.RuleValue
