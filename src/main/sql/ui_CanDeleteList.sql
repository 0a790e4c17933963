SELECT COUNT(*) AS hits FROM tb_policy_list WHERE ListID = {0}
