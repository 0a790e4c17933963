SELECT ListID AS id, ListTableName AS name FROM tb_approved_list WHERE ListType = 100 ORDER BY ListID
