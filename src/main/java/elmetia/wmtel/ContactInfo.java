/*
 * Plain mutable holder for one contact's id, number forms, type and name.
 */
package elmetia.wmtel;

final class ContactInfo {
	public long personId;
	public String number;
	public String formattedNumber;
	public String phonetype;
	public String name;
}
