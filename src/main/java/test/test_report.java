/*
 * Reads a report collection for the arguments 0 and 1 from the database and prints its period,
 * category and items, then builds a second collection with the same arguments, adds three items
 * and stores it.
 */
package test;

import com.minezo.iwss.report.ReportByCollection;
import com.minezo.iwss.report.ReportByItem;

import java.util.Iterator;

public class test_report {
	
	public static void main(String[] args){
		
		// select * from tblduration
		// select * from tblcategoryname WHERE CATEGORYTYPEID = 1
		// select * from tblreport
		
		try {
			
			ReportByCollection rbc1 = new ReportByCollection(0, 1);	
			rbc1.loadFromDB();
			
			Iterator ite = rbc1.iterator();

			System.out.println("Collection period "+rbc1.getPeriod()+" category "+rbc1.getCategory());
			
			while (ite.hasNext()){
				ReportByItem rbi = (ReportByItem) ite.next();
				System.out.println(rbi.getName()+" with type "+rbi.getType());
			}	
			
			// The read above runs first, so its printout does not include these items.
			ReportByCollection rbc2 = new ReportByCollection(0, 1);
			rbc2.addItem(new ReportByItem(1, "sampleuser"));
			rbc2.addItem(new ReportByItem(1, "abc"));
			rbc2.addItem(new ReportByItem(3, "us-hogehoge"));
			rbc2.storeIntoDB();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
