SELECT Device, Protocol, Port, Password, Result, LastUpdateTime
FROM tb_replication_device
ORDER BY Device
