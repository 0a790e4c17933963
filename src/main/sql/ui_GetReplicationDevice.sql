SELECT Device, Protocol, Port, Password, Result, LastUpdateTime
FROM tb_replication_device
WHERE Device = ''{0}''
