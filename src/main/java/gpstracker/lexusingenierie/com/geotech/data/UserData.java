/*
 * Bundles one account's identity strings with its devices keyed by string. The constructor and
 * setDevList store the given map itself, not a copy, and getDevList returns that same map, so
 * every holder of the map sees changes made through it.
 */
package gpstracker.lexusingenierie.com.geotech.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class UserData implements Serializable {
	 private String m_account;
	 private String m_accountDesc;
	 private String m_timezone;
	 private String m_username;
	 private String m_password;
	 
	 /**
	  * LinkedHashMap iterates in insertion order, so the device order follows the order in which
	  * entries were put.
	  */
	 private LinkedHashMap<String, DeviceData>	m_arrDevList;

	public UserData(String m_account, String m_accountDesc, String m_timezone, String m_username, String m_password, LinkedHashMap<String, DeviceData> m_arrDevList) {
		this.m_account = m_account;
		this.m_accountDesc = m_accountDesc;
		this.m_timezone = m_timezone;
		this.m_username = m_username;
		this.m_password = m_password;
		this.m_arrDevList = m_arrDevList;

	}

	public String getAccount() {
		return m_account;
	}
	
	public String getAccountDesc() {
		return m_accountDesc;		
	}

	public String getTimezone() {
		return m_timezone;
	}
	
	public String getUsername() {
		return m_username;
	}

	public String getPassword() {
		return m_password;
	}
	
	public LinkedHashMap<String, DeviceData> getDevList() {
		return m_arrDevList;		
	}

	public void setDevList(LinkedHashMap<String, DeviceData> arrDevList) {
		this.m_arrDevList = arrDevList;
	}

}
