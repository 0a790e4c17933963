UPDATE tb_time_period SET PeriodName = ''{1}'', PeriodTime = ''{2}'', Description = ''{3}'' WHERE PeriodID = {0}
