SELECT MenuID FROM tb_menu WHERE MenuName = ''{0}''
