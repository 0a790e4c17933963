INSERT INTO tb_role (RoleID, RoleName, IsBuiltin, RoleDescription, RoleValue, GroupValue, EndUsers)
VALUES (CASE WHEN {0} < 0 THEN nextval(''tb_role_roleid_seq'') ELSE {0} END, ''{1}'', {2}, ''{3}'', ''{4}'', ''{5}'', ''{6}'')
ON CONFLICT (RoleID) DO UPDATE SET RoleName = EXCLUDED.RoleName, IsBuiltin = EXCLUDED.IsBuiltin,
  RoleDescription = EXCLUDED.RoleDescription, RoleValue = EXCLUDED.RoleValue, GroupValue = EXCLUDED.GroupValue,
  EndUsers = EXCLUDED.EndUsers
