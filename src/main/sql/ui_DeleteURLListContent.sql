DELETE FROM tb_url_list_entry WHERE ListID = {0} AND URL = ''{1}''
