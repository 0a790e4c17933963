SELECT a.AccountType, a.AccountName, a.CommonName, a.RoleID, a.AccountDescription,
       r.IsBuiltin, r.RoleName, r.RoleDescription, r.RoleValue, r.GroupValue, r.EndUsers
FROM tb_account a
JOIN tb_role r ON r.RoleID = a.RoleID
WHERE a.AccountName = ''{0}''
