INSERT INTO tb_rule (PolicyID, TimePeriodID, ActiveTime, RuleValue) VALUES ({0}, {1}, {2}, ''{3}'')
ON CONFLICT (PolicyID, ActiveTime) DO UPDATE SET TimePeriodID = EXCLUDED.TimePeriodID, RuleValue = EXCLUDED.RuleValue
