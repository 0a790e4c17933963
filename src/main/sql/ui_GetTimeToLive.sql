SELECT TimeToLive FROM tb_policy_type WHERE TypeID = {0}
