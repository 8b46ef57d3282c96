/*
 * Stand-in for be.e_contract.eid.android.BeIDServiceCallback, written for this project: the Belgian
 * eID card is read by a card reader (a device) that these machines lack. Here the inserted card is a
 * small properties file, eid_card.properties in the app's files folder (keys name, firstName,
 * dateOfBirth, streetAndNumber, zip, municipality, and photo: the name of a picture file beside it).
 * onCreate(context) starts the reading, which runs on the main thread once the activity's onCreate is
 * over, as a reader's answer would: if a card is there, eIDCardInserted, eIDIdentity, eIDAddress and
 * (when it has a photo) eIDPhoto are called in that order. onDestroy(context) stops a reading that has
 * not run yet.
 */
package be.e_contract.eid.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

public abstract class BeIDServiceCallback {

	public static final String CARD_FILE = "eid_card.properties";

	private Handler readerHandler;
	private Runnable cardReading;

	public abstract int eIDCardInserted() throws RemoteException;

	public abstract int eIDIdentity(Identity identity) throws RemoteException;

	public abstract int eIDAddress(Address address) throws RemoteException;

	public abstract int eIDPhoto(byte[] photo) throws RemoteException;

	public void onCreate(final Context context) {
		Log.d("BeIDServiceCallback", "onCreate: waiting for a card");
		readerHandler = new Handler(Looper.getMainLooper());
		cardReading = new Runnable() {
			@Override
			public void run() {
				cardReading = null;
				readCard(new File(context.getFilesDir(), CARD_FILE));
			}
		};
		readerHandler.post(cardReading);
	}

	public void onDestroy(Context context) {
		Log.d("BeIDServiceCallback", "onDestroy");
		if (readerHandler != null && cardReading != null) {
			readerHandler.removeCallbacks(cardReading);
			cardReading = null;
		}
	}

	private void readCard(File cardFile) {
		if (!cardFile.exists()) {
			Log.d("BeIDServiceCallback", "No card inserted: " + cardFile + " not found");
			return;
		}
		try {
			Properties card = new Properties();
			Reader reader = new InputStreamReader(new FileInputStream(cardFile), "UTF-8");
			try {
				card.load(reader);
			} finally {
				reader.close();
			}
			Log.d("BeIDServiceCallback", "Card inserted: " + cardFile);
			eIDCardInserted();

			Identity identity = new Identity();
			identity.name = card.getProperty("name");
			identity.firstName = card.getProperty("firstName");
			identity.dateOfBirth = card.getProperty("dateOfBirth");
			eIDIdentity(identity);

			Address address = new Address();
			address.streetAndNumber = card.getProperty("streetAndNumber");
			address.zip = card.getProperty("zip");
			address.municipality = card.getProperty("municipality");
			eIDAddress(address);

			String photoName = card.getProperty("photo", "");
			if (!photoName.equals("")) {
				eIDPhoto(Files.readAllBytes(new File(cardFile.getParentFile(), photoName).toPath()));
			}
		} catch (IOException e) {
			Log.e("BeIDServiceCallback", "Error reading the card " + cardFile, e);
		} catch (RemoteException e) {
			Log.e("BeIDServiceCallback", "Error handing on the card " + cardFile, e);
		}
	}
}
