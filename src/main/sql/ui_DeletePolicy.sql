DELETE FROM tb_policy WHERE PolicyID = {0}
