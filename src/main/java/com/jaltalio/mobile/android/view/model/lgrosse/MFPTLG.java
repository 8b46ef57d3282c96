/*
 * Holds one entry as nine string fields and converts it to and from one ';'-separated value.
 * setValue splits a value into the fields and getUIValue joins them back in the same order, so the
 * two round-trip. The setters change single fields, and setTypoIndex also presets y.
 */
package com.jaltalio.mobile.android.view.model.lgrosse;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jaltalio.mobile.android.view.model.FormElement;

import java.io.Serializable;

public class MFPTLG extends FormElement implements Serializable {

	private String typo = "M1";
	private String totlength = "0";
	private String x = "0";
	private String y = "0";
	private String z = "0";
	private String auventrect = "N";
	private String demiauvent = "N";
	private String extarriere = "N";
	private String datelivraison = "24/11/2016";


	public MFPTLG(int elementId, boolean mandatory, boolean readOnly,
			String label) {
		super(elementId, mandatory, readOnly, false, label);
		// The trailing ';' is kept by split with limit -1 as a ninth field, so setValue can fill
		// all nine fields.
		setValue("M1;0;0;0;0;N;N;N;");
	}

	@Override
	public String getUIValue() {
		 Log.e("MFMaterial-getUIValue", "value: "
		 + typo + ";"
		 + totlength + ";"
		 + x + ";"
		 + y + ";"
		 + z + ";"
		 + auventrect + ";"
		 + demiauvent + ";"
		 + extarriere + ";"
		 + datelivraison);
		// Same field order that setValue reads, so the result can be fed back to setValue; only
		// the date has no trailing ';'.
		return 
		typo + ";"
		+ totlength + ";"
		+ x + ";"
		+ y + ";"
		+ z + ";"
		+ auventrect + ";"
		+ demiauvent + ";"
		+ extarriere + ";"
		+ datelivraison
		;
	}

	public void fillFromUI() {
	}

	public String validate() {
		return "";
	}

	/**
	 * v needs at least nine ';'-separated fields or the indexing fails; any extra fields are
	 * ignored. A null v leaves the fields as they are and stores null as the value.
	 */
	@Override
	public void setValue(String v) {
		if (v != null) {
			String[] fields = v.split(";", -1);
			this.typo = fields[0];
			this.totlength = fields[1];
			this.x = fields[2];
			this.y = fields[3];
			this.z = fields[4];
			this.auventrect = fields[5];
			this.demiauvent = fields[6];
			this.extarriere = fields[7];
			this.datelivraison = fields[8];
		}
		value = v;
	}

	@Override
	public View genUI(Context ctx) {
		return null;
	}

	public String getTypo() {
		return typo;
	}

	/**
	 * M2 maps to 1 and M3 to 2; M1 and any other code give 0.
	 */
	public int getTypoIndex() {
		if(typo.equals("M2"))
			return 1;
		if(typo.equals("M3"))
			return 2;			

		return 0;
		
	}

	public void setTypo(String typo) {
		this.typo = typo;
	}
	
	/**
	 * Reverse of getTypoIndex that also sets y: 0 gives M1 and 70, 1 gives M2 and 180, 2 gives M3
	 * and 330; any other index changes nothing.
	 */
	public void setTypoIndex(int idx) {
	if(idx==0) {
		this.typo = "M1";
		this.y = "70";
		}
	if(idx==1) {
		this.typo = "M2";
		this.y = "180";
		}
	if(idx==2) {
		this.typo = "M3";
		this.y = "330";
		}
	}

	public String getTotlength() {
		return totlength;
	}

	
	/**
	 * Joins x, y and z with '/', showing -1 in x or z as 0 but never changing y. Example: x "-1",
	 * y "180", z "5" gives "0/180/5".
	 */
	public String getXYZ() {
		String x = this.x;
		if(this.x.equals("-1"))
			x = "0";
		String xyz = x;
		xyz = xyz + "/" +this.y;
		String z = this.z;
		if(this.z.equals("-1"))
			z = "0";
		xyz = xyz + "/" +z;
		return xyz;
	}
	
	public void setTotlength(String totlength) {
		this.totlength = totlength;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getZ() {
		return z;
	}

	public void setZ(String z) {
		this.z = z;
	}

	public String getAuventrect() {
		return auventrect;
	}

	public void setAuventrect(String auventrect) {
		this.auventrect = auventrect;
	}

	public String getDemiauvent() {
		return demiauvent;
	}

	public void setDemiauvent(String demiauvent) {
		this.demiauvent = demiauvent;
	}

	public String getExtarriere() {
		return extarriere;
	}

	public void setExtarriere(String extarriere) {
		this.extarriere = extarriere;
	}

	public String getDatelivraison() {
		return datelivraison;
	}

	public void setDatelivraison(String datelivraison) {
		this.datelivraison = datelivraison;
	}

	
	
}
