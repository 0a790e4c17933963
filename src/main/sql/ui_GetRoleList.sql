SELECT RoleID, IsBuiltin, RoleName, RoleDescription, RoleValue, GroupValue, EndUsers
FROM tb_role
ORDER BY RoleID
