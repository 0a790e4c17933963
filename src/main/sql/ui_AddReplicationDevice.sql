INSERT INTO tb_replication_device (Device, Protocol, Port, Password) VALUES (''{0}'', ''{1}'', ''{2}'', ''{3}'')
ON CONFLICT (Device) DO UPDATE SET Protocol = EXCLUDED.Protocol, Port = EXCLUDED.Port, Password = EXCLUDED.Password
