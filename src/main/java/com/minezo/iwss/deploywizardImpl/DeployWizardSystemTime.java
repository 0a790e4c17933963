package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.SystemTimeUtil;
import com.minezo.iwss.deploywizard.model.SystemTime;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardSystemTime extends DeployWizardUtil implements DeployWizard{

	@Override
	public void doProcess(HttpServletRequest request,
			HttpServletResponse response) {
		//get parameter first and put it into object

		SystemTime systemTime = new SystemTime();
		// An unrecognised or missing method leaves the method unset. The timezone is still stored.
		String timeSetMethod = request.getParameter("settimeRadio");
		if("no".equals(timeSetMethod)){ //This mean no set the time
			systemTime.setTimeSetMethod(timeSetMethod);
		}else if("ntp".equals(timeSetMethod)){//This mean use NTP auto time
			//NTP
			systemTime.setTimeSetMethod(timeSetMethod);
			
			String primaryNTP = request.getParameter("primaryNTP");
			systemTime.setPriNTPServer(primaryNTP);

			String secondaryNTP = request.getParameter("secondaryNTP");
			systemTime.setSecNTPServer(secondaryNTP);
			
			String autoSyn = request.getParameter("autoSyn");
			if("yes".equalsIgnoreCase(autoSyn)){
				systemTime.setAutoSyn(true);
				// The interval is read only when auto sync is "yes". Otherwise it stays unset.
				String interval = request.getParameter("interval");
				systemTime.setInterval(interval);
			}else{
				systemTime.setAutoSyn(false);
			}
			String deploySyn = request.getParameter("deploySyn");
			//Save the data into memory
			if("yes".equalsIgnoreCase(deploySyn)){
				systemTime.setDeploySyn(true);
			}else{
				systemTime.setDeploySyn(false);
			}
			

		}else if("manually".equals(timeSetMethod)){//This mean that use manually time

			systemTime.setTimeSetMethod(timeSetMethod);
			
			String manualDate = request.getParameter("manualDate");
			String manualTime = request.getParameter("manualTime");
			
			systemTime.setDate(manualDate);
			systemTime.setTime(manualTime);
		}

		//Save the timezone into the session
		//No check the the timezone
		String continent = request.getParameter("continent");
		String city = request.getParameter("city");

		systemTime.setContinent(continent);
		systemTime.setCity(city);

		HttpSession session = request.getSession();

		session.setAttribute("systemtime", systemTime);
	}

	public List getDaemonAction() {
		return null;
	}

	@Override
	public boolean loadConfiguration(HttpServletRequest request,
			HttpServletResponse response) {

		//set Interval to the request
		LinkedHashMap<String, String> intervalMap = SystemTimeUtil.getInterval();
		request.setAttribute("intervals", intervalMap);



		// Defaults are built only when the session holds no SystemTime, so earlier wizard input is
		// never overwritten.
		SystemTime systemTime = (SystemTime)request.getSession().getAttribute("systemtime");
		if(systemTime == null){
			//Create a new this object
			systemTime = new SystemTime();

			//get the status of the NTP, whether the NTP is enabled or disabled
			boolean isNTPEnable = getNTPScheduleStatus();
			// The method becomes "ntp" only when scheduling is enabled. Otherwise it stays unset.
			if(isNTPEnable == true){
				systemTime.setTimeSetMethod("ntp");
			}
			systemTime.setAutoSyn(isNTPEnable);



			//get schedule NTP for three value 1.primary 2.secondary 3.Interval below
			Map<String,String> map = getNTPSchedule();
			if(map.size() != 3){
				IWSSUtil.UI_err_println("Get getNTPSchedule error");
			}else{

				systemTime.setPriNTPServer(map.get("primary"));
				systemTime.setSecNTPServer(map.get("secondary"));
				String interval = map.get("interval");

				if(interval == null || interval.equals("")){
					//put some default value
					systemTime.setInterval(SystemTimeUtil.getDefaultIntervalValue());
				}else{
					systemTime.setInterval(interval);
				}
			}


			String def_date_value = "";
			String def_time_value = "";
			//get default date and time
			def_date_value = getDateTime("MM/dd/yyyy HH:mm:ss");
			// In "MM/dd/yyyy HH:mm:ss", indexes 0-9 hold the date, index 10 is a space and the
			// time starts at 11. The date string set below keeps that trailing space.
			def_time_value = def_date_value.substring(11);

			//get the local date and time
			systemTime.setDate(def_date_value.substring(0,11));
			systemTime.setTime(def_time_value);


			//get and set the timezone
			//Get the tiemzone information
			//continent/city
			String timezone = getTimezone();
			// The timezone must split into exactly continent and city. An empty result or a deeper
			// ID leaves both unset.
			String[] tz = timezone.split("\\/");
			if(tz.length != 2){
				IWSSUtil.UI_err_println("[Deploy Wizard]Get timezone information error");
			}else{
				//Set to java bean
				systemTime.setContinent(tz[0]);
				systemTime.setCity(tz[1]);
			}

			request.getSession().setAttribute("systemtime", systemTime);
		}
		return true;
	}

	@Override
	public boolean saveConfiguration(HttpServletRequest request,
			HttpServletResponse response) {

		String cmd = "";

		HttpSession session = request.getSession();
		SystemTime systemTime = (SystemTime)session.getAttribute("systemtime");

		// Requires a stored SystemTime with non-null continent, city and method. Otherwise this
		// throws NullPointerException.
		String newContinent = systemTime.getContinent();
		String newCity = systemTime.getCity();

		//1.store the timezone
		if(!newContinent.equals("") && !newCity.equals("")){
			// The timezone is audit-logged here but applied only at the end, after the NTP or date
			// commands.
			cmd = "SetTimezone " + newContinent + " " + newCity;
			//Write this command into audittiral
			WriteAuditLog(request,cmd);
		}

		//2.if NTP is enabled
		if(systemTime.getTimeSetMethod().equals("ntp")){

			String priNTPServer = systemTime.getPriNTPServer();
			String secNTPServer = systemTime.getSecNTPServer();
			//Set NTP SERVER
			cmd = "SetNTPServer " + priNTPServer + " " + secNTPServer;
			execDeployWizardCmd(cmd);
			//Write this command into audittiral
			WriteAuditLog(request,cmd);

			//3.if interval is enabled
			if(systemTime.isAutoSyn()){

				//Enable NTP
				String interval = systemTime.getInterval();
				cmd = "EnableNTP " + interval;
				execDeployWizardCmd(cmd);
				//Write this command into audittiral
				WriteAuditLog(request,cmd);

			}else{//if interval is disabled we will send the disable command to module
				//Disable NTP
				cmd = "DisableNTP";
				execDeployWizardCmd(cmd);
				//Write this command into audittiral
				WriteAuditLog(request,cmd);
			}

		}else if(systemTime.getTimeSetMethod().equals("manually")){
			//4 if Manually is enabled

			//If the Manually radio is set we will disable the NTP first
			cmd = "DisableNTP";
			execDeployWizardCmd(cmd);
			//Write this command into audittiral
			WriteAuditLog(request,cmd);

			String date_value = systemTime.getDate();
			String time_value = systemTime.getTime();
			// Unlike the other commands, SetDate is audit-logged before it runs.
			cmd = "SetDate " + date_value + " " + time_value;
			//Write this command into audittiral
			WriteAuditLog(request,cmd);
			execDeployWizardCmd(cmd);
		}

		//then set the timezone into the system

		if(!newContinent.equals("") && !newCity.equals("")){
			cmd = "SetTimezone " + newContinent + " " + newCity;
			execDeployWizardCmd(cmd);
		}

		return true;
	}

	//Get the tiemzone this function will return time zone information such
	// show system timezone
	private String getTimezone(){
		// Returns "" when the CLI reports no timezone key.
		CLIResult res = ExecuteCLICommand("show system timezone");
		//get timezone
		String timezone = res.getKeyValue("timezone");
		//Get the timezone information
		return timezone == null ? "" : timezone;
	}

	//Get the shcedule information

	private Map<String,String> getNTPSchedule(){
		Map<String,String> map = new HashMap<String,String>();

		CLIResult res = ExecuteCLICommand("show module ntp schedule");

		// Missing keys are stored as null values, so the map always holds three keys. Only the
		// interval is trimmed.
		String primary = res.getKeyValue("Primary NTP server");
		String secondary = res.getKeyValue("Secondary NTP server");
		String interval = res.getKeyValue("Synchronization interval");

		map.put("primary", primary);
		map.put("secondary", secondary);
		map.put("interval", interval == null ? null : interval.trim());

		return map;
	}


	private boolean getNTPScheduleStatus(){
		CLIResult res = ExecuteCLICommand("show module ntp schedule");

		String enable = res.getKeyValue("NTP time synchronization");
		// A missing key or any value other than "yes" (ignoring case) counts as disabled.
		if("yes".equalsIgnoreCase(enable)){
			return true;
		}
		return false;
	}

	private String getDateTime(String fmt){


		//1.set the default time zone
		TimeZone.setDefault(TimeZone.getTimeZone(getTimezone()));

		//2.touch the date
		Date date = new Date();
		//create the formater
		DateFormat df = new SimpleDateFormat(fmt);
		return df.format(date);
	}

}
