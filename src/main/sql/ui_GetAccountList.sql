SELECT a.RoleID, a.AccountType, a.AccountName, a.CommonName, r.RoleName, a.AccountDescription, a.EndUsers
FROM tb_account a
JOIN tb_role r ON r.RoleID = a.RoleID
ORDER BY a.AccountName
