UPDATE tb_time_quota_user SET ExtraQuota = {0} WHERE Digest = ''{1}''
