DELETE FROM tb_file_list_entry WHERE ListID = {0} AND FileName = ''{1}''
