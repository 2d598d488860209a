package bigbrother;

/**
 * Mappings between Active Directory attributes and logical names.
 */
class ADMappings {

	static String[] blackList = { "System", "Program Data", "LostAndFound", "Infrastructure", "ForeignSecurityPrincipals", "NTDS Quotas" };

	static String generalMappings[] = { "cn", "objectClass", "dn", "ou" };

	static String generalTitles[] = { "Name", "Class", "Domain Name",
			"Organizational Unit" };

	static String userGeneralTitles[] = { "Display Name", "Username",
			"Group Membership", "Account Control" };

	static String userGeneralMappings[] = { "displayName", "userPrincipalName",
			"memberOf", "userAccountControl" };

	static String userNetworkTitles[] = { "Computer",
			"Last Logon" };

	static String userNetworkMappings[] = { "loggedonto",
			"lastlogon", };

	static String syncMappings[] = { 
		"cn", "lastLogon", "dn", "objectClass", "ou" 
	};

	/**
	 * Given a user friendly name, this method will return the Active Directory
	 * attribute that corresponds to it.
	 * 
	 * @param title
	 *            The friendly name of the attribute
	 * @return The AD attribute name
	 */
	public static String getMapping(String title) {

		int pos = findTitle(title);

		if (pos >= 0)
			return getAllMappings()[pos];

		return "";
	}

	/**
	 * Finds if a particular friendly name is in the data.
	 * @param title The name of the attribute
	 * @return The position of the attribute in the array, otherwise, -1
	 */
	static int findTitle(String title) {
		String titles[] = getAllTitles();

		for (int n = 0; n < titles.length; n++) {
			if (titles[n].equals(title))
				return n;
		}

		return -1;
	}

	/**
	 * Obtains a string array of the attributes needed for synchronization.
	 * @return The array
	 */
	public static String[] getSyncMappings() {
		return syncMappings;
	}

	/**
	 * Obtains all Active Directory attributes used in this application.
	 * @return The constructed array
	 */
	public static String[] getAllMappings() {
		int cPos = 0;
		String result[] = new String[userGeneralMappings.length + userNetworkMappings.length + generalMappings.length];

		for (int n = 0; n < generalMappings.length; n++)
			result[cPos++] = generalMappings[n];

		for (int n = 0; n < userGeneralMappings.length; n++)
			result[cPos++] = userGeneralMappings[n];

		for (int n = 0; n < userNetworkMappings.length; n++)
			result[cPos++] = userNetworkMappings[n];

		return result;
	}

	/**
	 * Obtains the user friendly names for the Active Directory attributes.
	 * @return The constructed array of names
	 */
	public static String[] getAllTitles() {
		int cPos = 0;
		String result[] = new String[userGeneralTitles.length + userNetworkTitles.length + generalTitles.length];

		for (int n = 0; n < generalTitles.length; n++)
			result[cPos++] = generalTitles[n];

		for (int n = 0; n < userGeneralTitles.length; n++)
			result[cPos++] = userGeneralTitles[n];

		for (int n = 0; n < userNetworkTitles.length; n++)
			result[cPos++] = userNetworkTitles[n];

		return result;
	}
	
	/**
	 * Returns true if an object CN is blacklisted (not monitored)
	 * @param object The object to check
	 * @return true if the object CN is blacklisted
	 */
	public static boolean isBlackListed(ADObject object) {

		for (int n = 0; n < blackList.length; n++)
			if (blackList[n].equals(object.getValue("cn")))
				return true;

		return false;
	}
}
