INSERT INTO tb_url_list_entry (ListID, URL, IsEnable) VALUES ({0}, ''{1}'', {2})
