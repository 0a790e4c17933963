SELECT Filter, TimeRange FROM tb_facet_filter WHERE AccountName = ''{0}'' AND FacetName = ''{1}''
