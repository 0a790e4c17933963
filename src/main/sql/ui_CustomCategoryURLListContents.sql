SELECT CustomCategoryURLEntryID, CustomCategoryURL FROM tb_custom_category_entry WHERE ListID = {0}
ORDER BY CustomCategoryURLEntryID
