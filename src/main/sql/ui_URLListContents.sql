SELECT ListID, URLEntryID, URL FROM tb_url_list_entry WHERE ListID = {0} ORDER BY URLEntryID
