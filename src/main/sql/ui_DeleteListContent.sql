DELETE FROM tb_url_list_entry WHERE ListID = {0} AND URL = ''{1}'';
DELETE FROM tb_file_list_entry WHERE ListID = {0} AND FileName = ''{1}'';
DELETE FROM tb_custom_category_entry WHERE ListID = {0} AND CustomCategoryURL = ''{1}''
