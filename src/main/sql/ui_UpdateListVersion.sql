UPDATE tb_approved_list SET Version = Version + 1 WHERE ListID = {0} AND ListType = {1}
