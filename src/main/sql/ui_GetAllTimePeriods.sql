SELECT PeriodID, PeriodName, PeriodTime, Description, Source FROM tb_time_period ORDER BY PeriodID
