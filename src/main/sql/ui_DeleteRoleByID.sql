DELETE FROM tb_role WHERE RoleID = {0}
