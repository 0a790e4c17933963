SELECT ListTableName FROM tb_approved_list WHERE ListID = {0}
