INSERT INTO tb_facet_filter (AccountName, FacetName, Filter, TimeRange) VALUES (''{0}'', ''{1}'', ''{2}'', ''{3}'')
ON CONFLICT (AccountName, FacetName) DO UPDATE SET Filter = EXCLUDED.Filter, TimeRange = EXCLUDED.TimeRange
