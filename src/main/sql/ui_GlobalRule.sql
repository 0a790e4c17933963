SELECT r.TimePeriodID, COALESCE(t.PeriodName, '''') AS PeriodName, COALESCE(t.PeriodTime, '''') AS PeriodTime,
       r.ActiveTime, r.RuleValue
FROM tb_rule r
JOIN tb_policy p ON p.PolicyID = r.PolicyID
LEFT JOIN tb_time_period t ON t.PeriodID = r.TimePeriodID
WHERE p.TypeID = {0} AND p.PolicyKind = 1
ORDER BY r.ActiveTime
