SELECT ListID, ListTableName, Source FROM tb_approved_list WHERE ListType = {0} ORDER BY ListID
