SELECT RoleID, IsBuiltin, RoleName, RoleDescription, RoleValue, GroupValue, EndUsers
FROM tb_role
WHERE RoleName = ''{0}''
