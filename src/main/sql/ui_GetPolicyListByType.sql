SELECT ListID FROM tb_policy_list WHERE PolicyID = {0} AND ListType = {1}
