DELETE FROM tb_time_period WHERE PeriodID = {0}
