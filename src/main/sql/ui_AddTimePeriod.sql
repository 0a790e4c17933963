INSERT INTO tb_time_period (PeriodName, PeriodTime, Description) VALUES (''{0}'', ''{1}'', ''{2}'')
