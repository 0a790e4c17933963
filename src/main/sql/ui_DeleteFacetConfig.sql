DELETE FROM tb_facet_filter WHERE AccountName = ''{0}''
