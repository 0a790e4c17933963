DELETE FROM tb_custom_category_entry WHERE ListID = {0} AND CustomCategoryURL = ''{1}''
