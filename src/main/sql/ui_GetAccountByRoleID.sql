SELECT AccountName FROM tb_account WHERE RoleID = {0}
