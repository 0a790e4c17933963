/*
 * Reads the IPMI sensor dump at a fixed path and turns it into HardwareStatus entries for three
 * Struts dispatch methods. get_ipmi_sensor_info splits the file into sections, each beginning with
 * a line that starts with "SensorID", and hands each section to parse_info, which emits one
 * HardwareStatus per SensorValue line. loadConfiguration puts the list in the session for a page
 * forward, while refresh and get_info write JSON straight to the response. Each entry point checks
 * for the file itself, so a missing file gives "no" or empty output rather than an error.
 */
package com.minezo.iwss.struts.action;

import com.minezo.iwss.deploywizard.model.HardwareStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class HardwareStatusDoShow extends DispatchAction{
	/**
	 * Every method reads this one path, and nothing here creates or writes the file.
	 */
	private static final String impi_info_path = "/var/iwss/ipmi/ipmi_sensor_info.txt";
	private static final String status_normal = "normal";
	private static final String status_abnormal = "abnormal";
	
	/**
	 * Returns false for a null or empty path; otherwise it relies only on File.exists, so a
	 * directory at the path also counts as present.
	 */
	public static boolean isFileExits(String filepath){
		if (null == filepath || "".equals(filepath)) {
			return false;
		}
		File file = new File(filepath);
		
		if (file != null && file.exists()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for a null or empty section, otherwise a list that can be empty when the
	 * section has no SensorValue line.
	 */
	public ArrayList<HardwareStatus> parse_info(ArrayList<String> section){
		if(section == null || section.isEmpty()){
			return null;
		}
		ArrayList<HardwareStatus> hd_list= new ArrayList<HardwareStatus>();
		
		HardwareStatus tmp = new HardwareStatus(); 
		
		boolean isDiscrete = false;
		String SensorType = "";
		String Status = "";
		String EntityID = "";
		String SensorID = "";
		
		// First pass: remembers the last value seen for each header key, matched
		// case-insensitively, so a later duplicate key overrides an earlier one. Lines are split
		// on "=" and only the text between the first and second "=" is kept, e.g. "Status=ok=1"
		// gives "ok".
		for (int i = 0; i < section.size(); i++) {
			String aSection = section.get(i).trim();
			if ("".equals(aSection)) {
				continue;
			}

			String[] key_value = aSection.split("=");
			String key = "";
			String value = "";
			
			key = key_value.length > 0 ? key_value[0].trim() : "";
			value = key_value.length > 1 ? key_value[1].trim() : "";
						
			if("SensorClass".equalsIgnoreCase(key)){
				if("Discrete".equalsIgnoreCase(value)){
					isDiscrete = true;
				}else{
					isDiscrete = false;
				}
			}else if("SensorID".equalsIgnoreCase(key)){
				SensorID = value;			
			}else if("Status".equalsIgnoreCase(key)){
				Status = value;
			}else if("SensorType".equalsIgnoreCase(key)){
				SensorType = value;
			}else if("EntityID".equalsIgnoreCase(key)){
				EntityID = value;
			}
		}

		// Second pass: each SensorValue line becomes its own entry, and all entries from one
		// section share the header values collected above, wherever the SensorValue line sat. For
		// EntityID "CPU", SensorID "Temp1" and "SensorValue = 45 C" the information text is "CPU
		// Temp1 45 C".
		for (int i = 0; i < section.size(); i++) {
			String aSection = section.get(i).trim();
			if ("".equals(aSection)) {
				continue;
			}

			String[] key_value = aSection.split("=");
			String key = "";
			String value = "";
			
			key = key_value.length > 0 ? key_value[0].trim() : "";
			value = key_value.length > 1 ? key_value[1].trim() : "";
			
			if("SensorValue".equalsIgnoreCase(key)){
				tmp = new HardwareStatus();
				tmp.setType(SensorType);
				tmp.setStatus(Status);
				String info = EntityID + " " + SensorID + " " + value;
				tmp.setInfomation(info);
				hd_list.add(tmp);
			}
		}
		
		for (int j = 0; j < hd_list.size(); j++) {
			tmp = hd_list.get(j);
		}

		return hd_list;
	}

	/**
	 * Returns null when the file is missing or an IOException occurs; otherwise it returns the
	 * entries of all sections joined in file order.
	 */
	public ArrayList<HardwareStatus> get_ipmi_sensor_info(){
		if(isFileExits(impi_info_path)){		
			ArrayList<HardwareStatus> hardwares=new ArrayList<HardwareStatus>();
			try {
				FileReader readlist = new FileReader(impi_info_path);
				BufferedReader listbuffer = new BufferedReader(readlist);
				ArrayList<String> section = new ArrayList<String>();
				ArrayList<HardwareStatus> tmp;
				section.clear();
				
				tmp = null;
				// state stays 0 until the first SensorID line, so any lines before it are dropped.
				int state = 0;
				while (listbuffer.ready()) {
					final String readline = listbuffer.readLine();
					
					if ("".equalsIgnoreCase(readline)) {
						continue;
					}else if (readline.startsWith("SensorID")) {
						if (state > 0) {							
							tmp = parse_info(section);
							if(tmp !=null){
								for(int j=0 ; j < tmp.size(); j++){
									hardwares.add(tmp.get(j));
								}
							}
							section.clear();
						}
						state = 1;
						section.add(readline);
					}else if (state > 0){
						// other parameters and sensor value lines
						section.add(readline);
					}
				}
				// The final section has no following SensorID line to flush it, so it is parsed
				// here.
				if (state > 0 && !section.isEmpty()) {
					tmp = parse_info(section);
					if(tmp !=null){
						for(int j=0 ; j < tmp.size(); j++){
							hardwares.add(tmp.get(j));
						}
					}
				}
				listbuffer.close();
				readlist.close();

				return hardwares;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public ActionForward loadConfiguration(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
     		HttpServletResponse response)
		throws Exception{
		
		String hardware_install = "";
		
		// hardware_info is set only when the file exists, and it can be null if reading fails.
		// When the file is absent, the session keeps any hardware_info left from an earlier
		// request.
		if(isFileExits(impi_info_path)){
			hardware_install = "yes";
			ArrayList<HardwareStatus> hardware_info = get_ipmi_sensor_info();
			request.getSession().setAttribute("hardware_info", hardware_info);
			request.getSession().setAttribute("hardware_install", hardware_install);
		}else{
			hardware_install = "no";
			request.getSession().setAttribute("hardware_install", hardware_install);
		}
		return mapping.findForward("show_hardware_info");
	}

	public ActionForward refresh(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
	throws Exception{
		JSONArray jsonArray = null;
		String hardware_install = "";
		
		// Writes a one-element JSON array, ["yes"] or ["no"]. Returning null tells Struts the
		// response is already written, so no forward happens.
		if(isFileExits(impi_info_path)){
			jsonArray = JSONArray.fromObject("['yes']");
		}else{
			jsonArray = JSONArray.fromObject("['no']");
		}
		response.getWriter().print(jsonArray.toString());
		return null;
	}
	
	public ActionForward get_info(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
	throws Exception{
		ArrayList<HardwareStatus> hardware_info = null;	
		
		// Writes the sensor list as a JSON array of entry objects, or an empty body when the file
		// is missing.
		if(isFileExits(impi_info_path)){
			hardware_info = get_ipmi_sensor_info();
			JSONArray jsonArray = JSONArray.fromObject(hardware_info);
			response.getWriter().print(jsonArray.toString());
		}else{
			response.getWriter().print("");
		}
		return null;
	}
}
