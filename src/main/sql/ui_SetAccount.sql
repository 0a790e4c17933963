INSERT INTO tb_account (AccountName, CommonName, AccountType, RoleID, AccountDescription, EndUsers)
VALUES (''{0}'', ''{1}'', {2}, {3}, ''{4}'', ''{5}'')
ON CONFLICT (AccountName) DO UPDATE SET CommonName = EXCLUDED.CommonName, AccountType = EXCLUDED.AccountType,
  RoleID = EXCLUDED.RoleID, AccountDescription = EXCLUDED.AccountDescription, EndUsers = EXCLUDED.EndUsers
