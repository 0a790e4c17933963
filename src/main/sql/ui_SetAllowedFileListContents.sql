INSERT INTO tb_file_list_entry (ListID, FileName, IsEnable) VALUES ({0}, ''{1}'', {2})
