package netbios;

/**
 * One entry of a NetBIOS name table, as a node status response lists it.
 */
public class NBEntry {

	/**
	 * The NetBIOS name, without its padding
	 */
	public String name;

	/**
	 * The name's suffix (the resource type) as two hex digits, such as "20"
	 */
	public String type;
}
