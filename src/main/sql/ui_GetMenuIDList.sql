SELECT MenuName, BindID, MenuID, Parent, HasChild FROM tb_menu ORDER BY Parent, MenuID
