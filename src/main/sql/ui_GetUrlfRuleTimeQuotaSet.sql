SELECT RuleID AS rule_id, substring(RuleValue from 'time_quota=([1-9][0-9]*[hHmM])') AS quota_val
FROM tb_rule
WHERE RuleValue ~ 'time_quota=[1-9][0-9]*[hHmM]'
