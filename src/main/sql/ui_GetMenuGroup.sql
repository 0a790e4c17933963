SELECT GroupID, GroupName, GroupDescription, MenuIDs FROM tb_menu_group ORDER BY GroupID
