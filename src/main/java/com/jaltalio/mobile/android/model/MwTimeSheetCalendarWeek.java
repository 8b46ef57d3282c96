/*
 * Groups seven day objects, Monday to Sunday, into one week and works out hour totals from their
 * time sheet lines. Week-level methods go through the days in that fixed order. For a single day,
 * the static methods first choose which set of lines counts. One of four summing helpers then adds
 * the hours of lines whose status maps to master status 13 and whose financial code name matches.
 * A null financial code matches every line. The empty constructor leaves every day null, so all
 * seven day setters must run before addLine, the totals or the checks are used.
 */
package com.jaltalio.mobile.android.model;

import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;

public class MwTimeSheetCalendarWeek {

	/**
	 * Only read and written through its getter and setter; no total or check in this class uses
	 * it.
	 */
	private MfcMobileWorker worker;
	private MwTimeSheetCalendarDay mon;
	private MwTimeSheetCalendarDay tue;
	private MwTimeSheetCalendarDay wed;
	private MwTimeSheetCalendarDay thu;
	private MwTimeSheetCalendarDay fri;
	private MwTimeSheetCalendarDay sat;
	private MwTimeSheetCalendarDay sun;


	/**
	 * Empty constructor.
	 */
	public MwTimeSheetCalendarWeek(){

	}

	/**
	 * Constructor copying each given day into this week.
	 * @param mon
	 * @param tue
	 * @param wed
	 * @param thu
	 * @param fri
	 * @param sat
	 * @param sun
	 */
	public MwTimeSheetCalendarWeek(MwTimeSheetCalendarDay mon,
			MwTimeSheetCalendarDay tue,
			MwTimeSheetCalendarDay wed, 
			MwTimeSheetCalendarDay thu, 
			MwTimeSheetCalendarDay fri,
			MwTimeSheetCalendarDay sat, 
			MwTimeSheetCalendarDay sun) {
		// Each field holds a day newly built from the argument rather than the argument reference
		// itself; the setters below instead store the given reference directly.
		this.mon = new MwTimeSheetCalendarDay(mon);
		this.tue = new MwTimeSheetCalendarDay(tue);
		this.wed = new MwTimeSheetCalendarDay(wed);
		this.thu = new MwTimeSheetCalendarDay(thu);
		this.fri = new MwTimeSheetCalendarDay(fri);
		this.sat = new MwTimeSheetCalendarDay(sat);
		this.sun = new MwTimeSheetCalendarDay(sun);
	}

	/**
	 * Add a line to day.
	 * @param line
	 */
	public void addLine(MwTimeSheetLine line){
		Log.e("MwTimeSheetCalendarWeek", "addLine:TS_LINE_ID:"+line.getMwTimeSheetLineId());
		// The line goes to the first day, checked Monday to Sunday, whose date equals the line's
		// date. A line whose date matches none of the seven days is dropped without notice.
		if (line.getDateDay()==this.mon.getDateDay()){
			this.mon.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.tue.getDateDay()){
			this.tue.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.wed.getDateDay()){
			this.wed.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.thu.getDateDay()){
			this.thu.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.fri.getDateDay()){
			this.fri.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.sat.getDateDay()){
			this.sat.getMwTimeSheetLines().add(line);
		}else if(line.getDateDay()==this.sun.getDateDay()){
			this.sun.getMwTimeSheetLines().add(line);
		}
	}



	/**
	 * Each day chooses its own source of hours in getDayTotal, so one week total can mix
	 * validated, pre-validated, own and proposed hours from different days.
	 */
	public double getTotal(MframeApplication app, boolean canValidate) {
		double total=0;
		total+=getDayTotal(app,mon, canValidate);
		total+=getDayTotal(app,tue, canValidate);
		total+=getDayTotal(app,wed, canValidate);
		total+=getDayTotal(app,thu, canValidate);
		total+=getDayTotal(app,fri, canValidate);
		total+=getDayTotal(app,sat, canValidate);
		total+=getDayTotal(app,sun, canValidate);
		return total;
	}

	public String getComment(String mfcFinancialCode, boolean canValidate) {
		// Day comments are joined in Monday-to-Sunday order with no separator added, so any
		// spacing must come from the day comments themselves.
		String comment="";
		comment+=mon.getComment(mfcFinancialCode, canValidate);
		comment+=tue.getComment(mfcFinancialCode, canValidate);
		comment+=wed.getComment(mfcFinancialCode, canValidate);
		comment+=thu.getComment(mfcFinancialCode, canValidate);
		comment+=fri.getComment(mfcFinancialCode, canValidate);
		comment+=sat.getComment(mfcFinancialCode, canValidate);
		comment+=sun.getComment(mfcFinancialCode, canValidate);
		return comment;
	}

	public static double getDayTotal(MframeApplication app, MwTimeSheetCalendarDay day, boolean canValidate) {
		Log.e("MwTimeSheetCalendarWeek", "day.isMultiFinCode()?"+day.isMultiFinCode());
		// With several financial codes, the day's state is judged separately for each code.
		// Example: code A validated with 3 hours and code B only proposed with 5 hours gives 3 + 5
		// = 8.
		if (day.isMultiFinCode()){
			double total=0;
			for (String mfcFinancialCode : day.getFinCodes()){
				total+=getDayTotal(app,day, mfcFinancialCode, canValidate);
			}
			return total;
		}else{
			// A null code makes every later filter accept lines of any financial code, and the
			// day's state is judged once for the whole day.
			return getDayTotal(app,day, null, canValidate);
		}
	}

	public static double getWorkerDayTotal(MframeApplication app, MwTimeSheetCalendarDay day, boolean canValidate) {
		Log.e("MwTimeSheetCalendarWeek", "getWorkerDayTotal");
		// Always takes the single-code path, even on a multi-code day, so the day's state is
		// judged once across all codes instead of per code.
		return getDayTotal(app,day, null,canValidate);
	}

	/**
	 * Get Total for a given day.
	 * @param app
	 * @param day
	 * @param mfcFinancialCode
	 * @param canValidate
	 * @return
	 */
	public static double getDayTotal(MframeApplication app, MwTimeSheetCalendarDay day, String mfcFinancialCode, boolean canValidate) {
		Log.e("MwTimeSheetCalendarWeek", "getDayTotal:"+mfcFinancialCode);
		Log.e("MwTimeSheetCalendarWeek", "day.isValidated(mfcFinancialCode):"+day.isValidated(mfcFinancialCode));
		// Sources are tried in a fixed priority order: validated, then own lines if the caller can
		// validate, then pre-validated, then own lines, then proposed. Example: a pre-validated
		// day that also has own lines returns the own hours when canValidate is true, but the
		// pre-validated hours when it is false.
		if(day.isValidated(mfcFinancialCode)){
			return getValidatedHr(app,day, mfcFinancialCode);
		}else{
			// Own lines are looked up through getMyMwTimeSheetLines, but getMyCurrentHr then sums
			// every line of the day whose time sheet id is 0.
			if (canValidate && day.getMyMwTimeSheetLines(mfcFinancialCode).size()>0){
				return getMyCurrentHr(app,day, mfcFinancialCode);
			}else if (day.isPreValidated(mfcFinancialCode)){
				return getPreValidatedHr(app,day, mfcFinancialCode);
			}else if(day.getMyMwTimeSheetLines(mfcFinancialCode).size()>0){
				return getMyCurrentHr(app,day, mfcFinancialCode);
			}else{
				return getProposedHr(app,day, mfcFinancialCode);
			}
		}
	}

	/**
	 * Get Total for a given day in week.
	 * -2 returns 40, any other unknown date returns the week total.
	 * @param app
	 * @param date
	 * @param canValidate
	 * @return
	 */
	public double getDayTotal(MframeApplication app, long date, boolean canValidate) {
		// Dates are matched Monday to Sunday and the first equal day wins.
		if (date==mon.getDateDay()){
			return getDayTotal(app,mon, canValidate);
		}else if(date==tue.getDateDay()){
			return getDayTotal(app,tue, canValidate);
		}else if(date==wed.getDateDay()){
			return getDayTotal(app,wed, canValidate);
		}else if(date==thu.getDateDay()){
			return getDayTotal(app,thu, canValidate);
		}else if(date==fri.getDateDay()){
			return getDayTotal(app,fri, canValidate);
		}else if(date==sat.getDateDay()){
			return getDayTotal(app,sat, canValidate);
		}else if(date==sun.getDateDay()){
			return getDayTotal(app,sun, canValidate);
		}else if (date==-2){
			return 40D;
		}
		// Any date that matches no day and is not -2 yields the whole week's total rather than
		// zero.
		return getTotal(app, canValidate);
	}

	/**
	 * Utility to determine if a line is a Work activity. so in HRD and countable.
	 * @param app
	 * @param l
	 * @return
	 */
	public static boolean isWorkActivity(MframeApplication app, MwTimeSheetLine l){
		// get activity for status type 13.
		return app.getMasterStatusId(l.getMwStatusId())==13;
	}

	/**
	 * Computes the Validated Hr for a given day.
	 * Only count work Activities.
	 * @param app
	 * @param day
	 * @param mfcFinancialCode
	 * @return
	 */
	public static double getValidatedHr(MframeApplication app, MwTimeSheetCalendarDay day, String mfcFinancialCode) {
		double dayTot = (double) 0;
		// Only lines with validation status 48, 49 or 50 count. Example: lines of 4 hours with
		// status 49 and 2 hours with status 51 give 4.
		for (MwTimeSheetLine l : day.getMwTimeSheetLines()){

			// Any exception while checking or adding one line, such as an hours value that cannot
			// be read as a number, skips only that line. The remaining lines are still summed.
			try {
				if (l.getValidationStatusId()==49||l.getValidationStatusId()==48||l.getValidationStatusId()==50){
					if (isWorkActivity(app, l)&&(mfcFinancialCode==null||mfcFinancialCode.equals(l.getMfcFinancialCodeName()))){
						Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetId:"+l.getMwTimeSheetId());
						Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetLineId:"+l.getMwTimeSheetLineId());

						Log.e("MwTimeSheetCalendarWeek","Line is validated, add:"+l.getHrd()+" to total");
						dayTot+=Double.valueOf(l.getHrd());
					}
				}
			} catch (Exception e) {
				Log.e("MwTimeSheetCalendarWeek","Error adding HRP to total");
			}

		}
		Log.e("MwTimeSheetCalendarWeek","getValidatedHr-Day VALIDATED total:"+dayTot);
		return dayTot;
	}

	/**
	 * Computes the Pre-validated Hr for a given day.
	 * Only count work Activities.
	 * @param app
	 * @param day
	 * @param mfcFinancialCode
	 * @return
	 */
	public static double getPreValidatedHr(MframeApplication app, MwTimeSheetCalendarDay day, String mfcFinancialCode) {
		double dayTot = (double) 0;
		// Same filtering as getValidatedHr except that only validation status 51 counts, whatever
		// the day's other lines hold.
		for (MwTimeSheetLine l : day.getMwTimeSheetLines()){

			try {
				if (l.getValidationStatusId()==51){
					if (isWorkActivity(app, l)&&(mfcFinancialCode==null||mfcFinancialCode.equals(l.getMfcFinancialCodeName()))){
						Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetId:"+l.getMwTimeSheetId());
						Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetLineId:"+l.getMwTimeSheetLineId());

						Log.e("MwTimeSheetCalendarWeek","Line is prevalidated, add:"+l.getHrd()+" to total");

						dayTot+=Double.valueOf(l.getHrd());
					}
				}
			} catch (Exception e) {
				Log.e("MwTimeSheetCalendarWeek","Error adding HRP to total");
			}

		}
		Log.e("MwTimeSheetCalendarWeek","getPreValidatedHr-Day VALIDATED total:"+dayTot);
		return dayTot;
	}

	/**
	 * Computes the current worker's Hr (lines without time sheet) for a given day.
	 * Only count work Activities.
	 * @param app
	 * @param day
	 * @param mfcFinancialCode
	 * @return
	 */
	public static double getMyCurrentHr(MframeApplication app, MwTimeSheetCalendarDay day,String mfcFinancialCode) {
		double dayTot = (double) 0;
		for (MwTimeSheetLine l : day.getMwTimeSheetLines()){

			try {
				Log.e("MwTimeSheetCalendarWeek","line.getMwTimeSheetId():"+l.getMwTimeSheetId());
				Log.e("MwTimeSheetCalendarWeek","isWorkActivity(app,line):"+isWorkActivity(app,l));
				Log.e("MwTimeSheetCalendarWeek","(mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName()))? "+(mfcFinancialCode==null||mfcFinancialCode.equals(l.getMfcFinancialCodeName())));
				// A line counts here only if its time sheet id is 0, so lines already attached to
				// a time sheet never add to this total, whatever their validation status.
				if (l.getMwTimeSheetId()==0&&isWorkActivity(app,l)&&(mfcFinancialCode==null||mfcFinancialCode.equals(l.getMfcFinancialCodeName()))){
					Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetId:"+l.getMwTimeSheetId());
					Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetLineId:"+l.getMwTimeSheetLineId());
					// Double.parseDouble throws on a null or non-numeric hours string. The catch
					// below prints the stack trace and skips the line.
					double hr = Double.parseDouble(l.getHrd());
					Log.e("MwTimeSheetCalendarWeek","Line is mine, add:"+hr+" to total");
					Log.e("MwTimeSheetCalendarWeek","My current total:"+dayTot);

					dayTot+=hr;
				}else{
					Log.d("MwTimeSheetCalendarWeek","my Line not taken into account. MwTimeSheet:"+l.getMwTimeSheet());
					Log.d("MwTimeSheetCalendarWeek","my Line not taken into account. isWorkActivity(app,line):"+isWorkActivity(app,l));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MwTimeSheetCalendarWeek","Error adding HRP to total");
			}

		}
		Log.e("MwTimeSheetCalendarWeek","getMyCurrentHr-Day VALIDATED total:"+dayTot);
		return dayTot;
	}
	/**
	 * Computes the Proposed Hr for a given day.
	 * Only count work Activities.
	 * @param app
	 * @param day
	 * @param mfcFinancialCode
	 * @return
	 */
	public static double getProposedHr(MframeApplication app, MwTimeSheetCalendarDay day, String mfcFinancialCode) {
		double dayTot = (double) 0;
		for (MwTimeSheetLine l : day.getMwTimeSheetLines()){

			// The null check must come first: it short-circuits, so a line without a time sheet is
			// skipped instead of failing on getSubmittedByMwId. Such lines are never counted as
			// proposed.
			try {
				// time sheet submitted by worker id 1
				if (l.getMwTimeSheet()!=null && l.getMwTimeSheet().getSubmittedByMwId()==1 && isWorkActivity(app,l)
						&& (mfcFinancialCode==null||mfcFinancialCode.equals(l.getMfcFinancialCodeName()))){
					Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetId:"+l.getMwTimeSheetId());
					Log.e("MwTimeSheetCalendarWeek","Line getMwTimeSheetLineId:"+l.getMwTimeSheetLineId());

					Log.e("MwTimeSheetCalendarWeek","Line is proposed, add:"+l.getHrd()+" to total");
					double hr = Double.parseDouble(l.getHrd());
					dayTot+=hr;
					Log.e("MwTimeSheetCalendarWeek","Proposed current total:"+dayTot);
				}else{
					Log.d("MwTimeSheetCalendarWeek","Line not taken into account. MwTimeSheet:"+l.getMwTimeSheet());
					Log.d("MwTimeSheetCalendarWeek","Line not taken into account. isWorkActivity(app,line):"+isWorkActivity(app,l));
				}
			} catch (Exception e) {
				Log.e("MwTimeSheetCalendarWeek","Error adding HRP to total");
			}

		}
		Log.e("MwTimeSheetCalendarWeek","getProposedHr-Day VALIDATED total:"+dayTot);
		return dayTot;
	}

	public MfcMobileWorker getWorker() {
		return worker;
	}

	public void setWorker(MfcMobileWorker worker) {
		this.worker = worker;
	}

	/**
	 * Index 0 is Monday through 6 for Sunday; any other index returns null.
	 */
	public MwTimeSheetCalendarDay getDay(int dayIndex) {
		switch (dayIndex){
		case 0:
			return mon;
		case 1:
			return tue;
		case 2:
			return wed;
		case 3:
			return thu;
		case 4:
			return fri;
		case 5:
			return sat;
		case 6:
			return sun;
		}
		return null;		
	}

	/**
	 * Whether any day of the week can be pre-validated.
	 * @return
	 */
	public boolean isPreValidable() {
		// Checks days in order and stops at the first day that can be pre-validated. The null
		// argument asks each day about all of its financial codes together.
		if (mon.isPreValidable(null)){
			return true;
		}
		if (tue.isPreValidable(null)){
			return true;
		}
		if (wed.isPreValidable(null)){
			return true;
		}
		if (thu.isPreValidable(null)){
			return true;
		}
		if (fri.isPreValidable(null)){
			return true;
		}
		if (sat.isPreValidable(null)){
			return true;
		}
		if (sun.isPreValidable(null)){
			return true;
		}

		return false;
	}

	public boolean isValidable() {
		// Same early-exit scan as isPreValidable, asking each day whether it can be validated for
		// all financial codes.
		if (mon.isValidable(null)){
			return true;
		}
		if (tue.isValidable(null)){
			return true;
		}
		if (wed.isValidable(null)){
			return true;
		}
		if (thu.isValidable(null)){
			return true;
		}
		if (fri.isValidable(null)){
			return true;
		}
		if (sat.isValidable(null)){
			return true;
		}
		if (sun.isValidable(null)){
			return true;
		}

		return false;
	}

	public MwTimeSheetCalendarDay getMon() {
		return mon;
	}

	/**
	 * Replaces the day reference directly, so lines added to this week through addLine go into the
	 * caller's object.
	 */
	public void setMon(MwTimeSheetCalendarDay mon) {
		this.mon = mon;
	}

	public MwTimeSheetCalendarDay getTue() {
		return tue;
	}

	public void setTue(MwTimeSheetCalendarDay tue) {
		this.tue = tue;
	}

	public MwTimeSheetCalendarDay getWed() {
		return wed;
	}

	public void setWed(MwTimeSheetCalendarDay wed) {
		this.wed = wed;
	}

	public MwTimeSheetCalendarDay getThu() {
		return thu;
	}

	public void setThu(MwTimeSheetCalendarDay thu) {
		this.thu = thu;
	}

	public MwTimeSheetCalendarDay getFri() {
		return fri;
	}

	public void setFri(MwTimeSheetCalendarDay fri) {
		this.fri = fri;
	}

	public MwTimeSheetCalendarDay getSat() {
		return sat;
	}

	public void setSat(MwTimeSheetCalendarDay sat) {
		this.sat = sat;
	}

	public MwTimeSheetCalendarDay getSun() {
		return sun;
	}

	public void setSun(MwTimeSheetCalendarDay sun) {
		this.sun = sun;
	}
}
