/*
 * Stand-in for be.e_contract.eid.android.Identity, written for this project: the Belgian eID card is
 * read by a card reader (a device) that these machines lack. The identity fields of the inserted card
 * that BelgiumEidReadingActivity reads, filled by BeIDServiceCallback from the card file.
 */
package be.e_contract.eid.android;

public class Identity {

	public String name;
	public String firstName;
	public String dateOfBirth;
}
