INSERT INTO tb_approved_list (ListType, ListTableName) VALUES ({0}, ''{1}'')
