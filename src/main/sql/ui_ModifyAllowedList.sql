UPDATE tb_approved_list SET ListTableName = ''{1}'' WHERE ListID = {0}
