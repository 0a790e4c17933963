DELETE FROM tb_approved_list WHERE ListID = {0};
DELETE FROM tb_policy_list WHERE ListID = {0}
