DELETE FROM tb_replication_device WHERE Device = ''{0}''
