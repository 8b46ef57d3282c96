/*
 * Receives Belgian eID card data through a BeIDServiceCallback and shows the holder's identity and
 * address as short toasts. The callback is tied to the activity's lifecycle: onCreate hands it
 * this activity after super.onCreate, and onDestroy releases it before super.onDestroy. Each data
 * handler posts its toast and returns 0.
 */
package com.jaltalio.mobile.android;

import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import be.e_contract.eid.android.Address;
import be.e_contract.eid.android.BeIDServiceCallback;
import be.e_contract.eid.android.Identity;

public class BelgiumEidReadingActivity extends MframeBaseActivity {

	 private BeIDServiceCallback serviceCallback = new BeIDServiceCallback() {
		  @Override
		  public int eIDAddress(final Address address) throws RemoteException {
		   BelgiumEidReadingActivity.this.address = address; // read again by eIDPhoto
		   // Toasts are posted with runOnUiThread so they are shown on the UI thread, whatever
		   // thread delivers the callback.
		   BelgiumEidReadingActivity.this.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		     String addressDet = address.streetAndNumber + " " + address.zip + " " + address.municipality;
		     Toast.makeText(BelgiumEidReadingActivity.this.getApplicationContext(), "Address: " + addressDet,
		       Toast.LENGTH_SHORT).show();
		    }
		   });
		   return 0;
		  }

		  @Override
		  public int eIDCardInserted() throws RemoteException {
			  // Returns 1 here, unlike the 0 returned by the data handlers.
			  return 1;
		  }

		  @Override
		  public int eIDIdentity(final Identity identity) throws RemoteException {
		   BelgiumEidReadingActivity.this.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		     String identityDet = identity.name + " " + identity.firstName + " - " + identity.dateOfBirth;
		     Toast.makeText(BelgiumEidReadingActivity.this.getApplicationContext(), "Hello: " + identityDet,
		       Toast.LENGTH_SHORT).show();
		    }

		   });
		   return 0;
		  }

		  @Override
		  public int eIDPhoto(final byte[] photo) throws RemoteException {
		   BelgiumEidReadingActivity.this.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		     // The photo bytes are not used; the toast text is built from the address field stored
		     // by eIDAddress.
		     String addressDet = address.streetAndNumber + " " + address.zip + " " + address.municipality;
		     Toast.makeText(BelgiumEidReadingActivity.this.getApplicationContext(), "Address: " + addressDet,
		       Toast.LENGTH_SHORT).show();
		    }
		   });
		   return 0;
		  }

		 };

		 private Identity identity;
		 
		 private byte[] photo;
		 
		 private Address address;
		 
		 @Override
		 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  serviceCallback.onCreate(this);
		 }

		 @Override
		 public void onDestroy() {
		  serviceCallback.onDestroy(this);
		  super.onDestroy();
		 }
}
