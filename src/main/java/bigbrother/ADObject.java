package bigbrother;

import java.net.InetAddress;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * An Active Directory object. Each object represents an Active Directory object
 * and manages it throughout the life of the application.
 */
class ADObject {

	SearchResult data;

	boolean domain;

	boolean valid;

	String parentDn;

	String username;

	String macaddress;

	String resolvedHost;

	InetAddress ipaddress;

	/**
	 * Creates an ADObject from an Active Directory SearchResult
	 * @param data The SearchResult
	 * @param parent The parent DN
	 */
	public ADObject(SearchResult data, String parent) {
		this.data = data;
		parentDn = parent;
		domain = false;
		valid = true;
		ipaddress = null;
		username = "";
		macaddress = "";
		resolvedHost = "";
	}

	/**
	 * Returns true if this ADObject is a user
	 * @return true if this ADObject is a user
	 */
	public boolean isUser() {
		return hasAttributeValue("objectclass", "user") && !isComputer();
	}

	/**
	 * Returns true if this ADObject is a computer
	 * @return true if this ADObject is a computer
	 */
	public boolean isComputer() {
		return hasAttributeValue("objectclass", "computer");
	}

	/**
	 * Returns true if this ADObject is a folder
	 * @return true if this ADObject is a folder
	 */
	public boolean isFolder() {
		return isContainer() || isOrganizationalUnit() || isBuiltin();
	}

	/**
	 * Returns true if this ADObject is a domain controller
	 * @return true if this ADObject is a domain controller
	 */
	public boolean isDomainController() {
		return isComputer() && (parentDn.indexOf("ou=Domain Controllers") != -1);
	}

	/**
	 * Returns true if this ADObject is a domain
	 * @return true if this ADObject is a domain
	 */
	public boolean isDomain() {
		return domain;
	}

	/**
	 * Returns true if this ADObject is a group
	 * @return true if this ADObject is a group
	 */
	public boolean isGroup() {
		return hasAttributeValue("objectclass", "group");
	}

	/**
	 * Returns true if this ADObject is an organizational unit
	 * @return true if this ADObject is an organizational unit
	 */
	public boolean isOrganizationalUnit() {
		return hasAttributeValue("objectclass", "organizationalUnit");
	}

	/**
	 * Returns true if this ADObject is a container
	 * @return true if this ADObject is a container
	 */
	public boolean isContainer() {
		return hasAttributeValue("objectclass", "container");
	}

	/**
	 * Returns true if this ADObject is a builtin
	 * @return true if this ADObject is a builtin
	 */
	public boolean isBuiltin() {
		return hasAttributeValue("objectclass", "builtin");
	}

	/**
	 * Finds if the ADObject contains a particular attribute with the supplied
	 * value
	 * @param attribute The name of the attribute
	 * @param value The value to search
	 * @return true if the object contains the correct attribute
	 */
	boolean hasAttributeValue(String attribute, String value) {
		NamingEnumeration attrs;
		try {
			if (data.getAttributes().get(attribute) != null) {
				attrs = data.getAttributes().get(attribute).getAll();
				while (attrs.hasMore()) {
					if (((String) attrs.next()).indexOf(value) >= 0)
						return true;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	}

	/**
	 * Returns true if the DN supplied is the parent of the ADObject
	 * @param dn the DN to check
	 * @return true if this is the parent object
	 */
	public boolean isChild(String dn) {
		return parentDn.equals(dn);
	}

	/**
	 * Sets the attributes of the ADObject
	 * @param attributes The attributes
	 * @see javax.naming.directory.Attributes
	 */
	public void setAttributes(Attributes attributes) {
		data.setAttributes(attributes);
	}

	/**
	 * Returns the attributes of this ADObject
	 * @return the attributes of the ADObject
	 * @see javax.naming.directory.Attributes
	 */
	public Attributes getAttributes() {
		return data.getAttributes();
	}

	/**
	 * Returns the CN of the ADObject, or its name if there is no CN
	 * @return the preferred display name
	 */
	public String toString() {
		if (getValue("cn").length() != 0)
			return getValue("cn");

		return getValue("name");
	}

	/**
	 * Sets the value of a particular attribute in an ADObject
	 * @param name The name of the attribute. This method is different to
	 *            getValue because it needs the AD attribute name (not the
	 *            friendly name)
	 * @param value The value of the attribute
	 * @throws Exception if the AD attribute cannot be updated
	 * @see NamingEnumeration
	 */
	public void setValue(String name, String value) throws Exception {
		if (name.equals("resolvedhost")) {
			resolvedHost = value;
		} else if (data.getAttributes().get(name) != null) {
			if (!data.getAttributes().get(name).contains(value))
				data.getAttributes().get(name).set(0, value);
		} else
			data.getAttributes().put(name, value);
	}

	/**
	 * Returns the value for a particular attribute. Besides the AD attributes
	 * it handles reformatting and the custom fields of the ADObject.
	 * @param name the attribute name. This can be a custom field or an AD
	 *            attribute name.
	 * @return the value
	 */
	public String getValue(String name) {
		if (name == "dn")
			return getDn();

		if (name == "parentdn")
			return parentDn;

		if (name == "ipaddress")
			return getIP();

		if (name == "macaddress")
			return validate(macaddress);

		if (name == "loggedonto")
			return validate(resolvedHost);

		if (name == "logonduration") {
			String lastLogon = getValue("lastlogon");
			return calculateDuration(lastLogon);
		}

		if (name == "loggeduser")
			return validate(username);

		if (name == "lastlogon") {
			try {
				if (data.getAttributes().get(name) != null) {
					return Long.toString(TimeConverter.ADtoLong(data.getAttributes()
							.get(name).getAll().next().toString()));
				}
				return "";
			} catch (Exception e) {
				return "";
			}
		}

		try {
			if (data.getAttributes().get(name) != null) {
				return data.getAttributes().get(name).getAll().next()
						.toString();
			} else {
				if (name == "cn")
					return getValue("ou");
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Computes the DN of the ADObject
	 * @return the DN
	 */
	String getDn() {
		if (isOrganizationalUnit())
			return "ou=" + getValue("ou") + ", " + parentDn;
		else if (isDomain())
			return parentDn;
		else
			return "cn=" + getValue("cn") + ", " + parentDn;
	}

	/**
	 * Simple function to return the IP address.
	 * @return String the IP of the ADObject
	 */
	String getIP() {
		if (ipaddress != null) {
			String temp = ipaddress.toString();
			int start = temp.indexOf("/") + 1;
			if (valid)
				return temp.substring(start, temp.length());
			else
				return "BAD IP ADDRESS";
		}
		return "";
	}

	/**
	 * Returns the string if the ADObject is valid, otherwise an empty string.
	 * @param s string to validate
	 * @return valid string
	 */
	String validate(String s) {
		if (valid) {
			return s;
		} else {
			return "";
		}
	}

	/**
	 * Returns the logon duration of the user to the network.
	 * @param logonDate The date the user logged on.
	 * @return The duration as a string.
	 */
	String calculateDuration(String logonDate) {
		if ((getValue("loggedonto") == "") || (logonDate.equals("0")))
			return "";

		try {
			return TimeConverter.longToString(logonDate);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Updates the network information for the ADObject
	 */
	public void updateNetworkData() {

	}
	
	/**
	 * Returns true if the supplied String exists in any of the attributes of
	 * the ADObject
	 * 
	 * @param term the text to search for
	 * @return true if any attribute contains the text
	 */
	public boolean searchValue(String term) {

		String attributes[] = ADMappings.getAllMappings();

		for (int n = 0; n < attributes.length; n++)
			if (this.getValue(attributes[n]).toLowerCase().indexOf(term) != -1)
				return true;

		return false;
	}
	
	/**
	 * Returns true if the user is disabled
	 * @return true if the user account is disabled
	 */
	public boolean isDisabled() {
		
		return getValue("userAccountControl").equals("514");
		
	}
	
	public void getNetworkInfo() {
	
	}
}
