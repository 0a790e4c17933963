DELETE FROM tb_account WHERE AccountName = ''{0}''
