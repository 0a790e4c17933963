SELECT FileEntryID, FileName FROM tb_file_list_entry WHERE ListID = {0} ORDER BY FileEntryID
