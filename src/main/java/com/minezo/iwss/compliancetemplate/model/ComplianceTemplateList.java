/*
 * Keeps the full list of compliance templates plus a copy of the slice for the current 1-based
 * page. setPageNum rebuilds that slice, and setTemplateList and addTemplate both jump back to page
 * 1, so the page view follows those changes.
 */
package com.minezo.iwss.compliancetemplate.model;

import java.util.ArrayList;

public class ComplianceTemplateList {
	private int pageSize = 15;
	private int pageNum = 1;
	private ArrayList templateList = new ArrayList(); //all compliance templates
	private ArrayList pageTemplateList = new ArrayList(); //compliance templates of current page
	
	public ComplianceTemplateList(){
		
	}
	public void clear(){
		pageSize = 15;
		pageNum = 1;
		templateList.clear();
		pageTemplateList.clear();
	}
	public void setTemplateList(ArrayList tempTemplateList){
		this.templateList = tempTemplateList;
		//init as the toppest page
		setPageNum(1);
	}
	
	public ArrayList getTemplateList(){
		return this.templateList;
	}
	
	public int getTotalTemplate(){
		return templateList.size();
	}
	
	public void setPageSize(int size){
		pageSize = size;
	}
	
	public int getPageSize(){
		return pageSize;
	}
	
	public int getPageNum(){
		return pageNum;
	}
	
	/**
	 * Switches to the given page and collects its templates.
	 * @param num page number, starting at 1
	 */
	public void setPageNum(int num){
		// A non-positive page size or page number leaves both pageNum and the current slice
		// unchanged.
		if(pageSize<=0)
			return;
		if(num<=0)
			return;
		pageNum = num;
		pageTemplateList.clear();
		// With pageSize 15, page 2 copies indices 15 to 29, stopping early at the end of the list;
		// with 20 templates it copies indices 15 to 19.
		for(int i=(num-1)*pageSize;i<templateList.size()&&i<num*pageSize;i++){
			pageTemplateList.add(templateList.get(i));
		}
	}
	
	public int getTotalPage(){
		int totalTemplate = templateList.size();
		// This is ceiling division: 31 templates at 15 per page gives 2 + 1 = 3 pages. An empty
		// list still reports 1 page.
		int totalPage = (totalTemplate)/pageSize + ((totalTemplate%pageSize)>0?1:0);
		if(totalPage<=0)
			totalPage = 1;
		return totalPage;
	}
	
	public int getPageFirstTemplate(){
		if(templateList.isEmpty()){
			return 0;
		}
		
		return (pageNum-1)*pageSize + 1;
		
	}
	
	public int getPageLastTemplate(){
		int last = pageNum*pageSize;
		int totalTemplate = templateList.size();
		// The last index is clamped to the list size; with 20 templates on page 2 the result is
		// min(30, 20) = 20.
		return (last>totalTemplate?totalTemplate:last);
	}
	
	public ArrayList getPageList(){
		return pageTemplateList;
	}
	
	public int removeTemplate(ComplianceTemplate template){
		//not initialization yet
		if(templateList==null){
			return -1;
		}
		
		// The page slice is not rebuilt here, so getPageList can still hold the removed template
		// until setPageNum is called again.
		templateList.remove(template);
		return 0;
	}
	public int addTemplate(ComplianceTemplate template){
		if(templateList==null){
			templateList = new ArrayList();
		}
		
		templateList.add(template);
		//jump to the toppest page after new items are added
		setPageNum(1);
		return 0;
	}
	
}
