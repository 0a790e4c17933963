INSERT INTO tb_custom_category_entry (ListID, CustomCategoryURL, IsEnable) VALUES ({0}, ''{1}'', {2})
