/*
 * Stand-in for aXMLRPC's XMLRPCException, in the variant of aXMLRPC the app was built on (its
 * maker's own), written for this project: raised by XMLRPCClient.call when the call fails on the
 * way (connection, HTTP status, unreadable answer) or when the server answers with a fault, whose
 * faultCode is kept as the error number.
 */
package de.timroes.axmlrpc;

public class XMLRPCException extends Exception {

	private final int errorNr;

	public XMLRPCException(String message) {
		this(message, 0, null);
	}

	public XMLRPCException(String message, Throwable cause) {
		this(message, 0, cause);
	}

	public XMLRPCException(String message, int errorNr, Throwable cause) {
		super(message, cause);
		this.errorNr = errorNr;
	}

	/** The fault code the server answered with, 0 when the call failed on the way. */
	public int getErrorNr() {
		return errorNr;
	}
}
