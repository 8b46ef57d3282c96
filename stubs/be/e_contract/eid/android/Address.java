/*
 * Stand-in for be.e_contract.eid.android.Address, written for this project: the Belgian eID card is
 * read by a card reader (a device) that these machines lack. The address fields of the inserted card
 * that BelgiumEidReadingActivity reads, filled by BeIDServiceCallback from the card file.
 */
package be.e_contract.eid.android;

public class Address {

	public String streetAndNumber;
	public String zip;
	public String municipality;
}
