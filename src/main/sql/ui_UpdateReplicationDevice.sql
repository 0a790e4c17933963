UPDATE tb_replication_device SET Result = ''{1}'', LastUpdateTime = localtimestamp(0) WHERE Device = ''{0}''
