SELECT u.EntityName, u.Digest, u.RuleID, u.ExtraQuota, u.Consumption
FROM tb_time_quota_user u
JOIN tb_rule r ON r.RuleID = u.RuleID
WHERE r.RuleValue ~ ''time_quota=[1-9][0-9]*[hHmM]''
  AND u.Consumption >= CAST(substring(r.RuleValue from ''time_quota=([1-9][0-9]*)[hHmM]'') AS integer)
      * CASE WHEN r.RuleValue ~ ''time_quota=[0-9]+[hH]'' THEN 3600 ELSE 60 END + u.ExtraQuota
  AND u.EntityName LIKE ''{0}''
ORDER BY u.EntityName
