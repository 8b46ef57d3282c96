package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper
{

  private static SimpleDateFormat formatter = new SimpleDateFormat(
      "yyyy/MM/dd HH:mm:ss");

  public ArrayList<FcAssignment> getMfcFinancialCodesTree(String whereClause,
      String[] params)
  {
    ArrayList<FcAssignment> finCodes = new ArrayList<FcAssignment>();
    SQLiteDatabase db = this.getReadableDatabase();

    long now = new java.util.Date().getTime();

    Log.d("DatabaseHelper", "Get getMfcFinancialCodesTree : " + whereClause);

    Cursor cur = db.rawQuery(
        "SELECT upper(trim(mfc.NAME))as NAME, mfc.REF_NUMBER, loc.name as loc_name, loc.short_name as loc_short_name, loc.STREET_NAME as loc_street, loc.STREET_NR as loc_streetnr, loc.POSTCODE as loc_postcode, loc.CITY as loc_city, loc._id loc_id, fca.ERP_ID, fca.FC_LEVEL, fca.PARENT_ERP_ID, fca.FC_ASSIGNMENT_ID, fca._id as FCA_ID, fca.LOCATION_ID, fca.MFC_FINANCIAL_CODE_ID "
            + "from MFC_FINANCIAL_CODE mfc "
            + "LEFT JOIN FC_ASSIGNMENT fca on mfc._id=fca.mfc_financial_code_id "
            + "LEFT OUTER JOIN LOCATION loc on fca.location_id=loc._id where (fca.STATUS_ID is null or fca.STATUS_ID=0 or fca.STATUS_ID=150) "
            + whereClause + " order by FC_LEVEL,REF_NUMBER,NAME", params);

    cur.moveToFirst();

    long dur = new java.util.Date().getTime() - now;
    Log.d("DatabaseHelper", "rawQuery duration:" + dur);
    now = new java.util.Date().getTime();

    while (cur.isAfterLast() == false)
    {

      int level = cur.getInt(cur.getColumnIndex("FC_LEVEL"));
      FcAssignment fca = new FcAssignment();

      fca.setId(cur.getInt(cur.getColumnIndex("FCA_ID")));

      fca.setFcAssignmentId(cur.getInt(cur
          .getColumnIndex("FC_ASSIGNMENT_ID")));
      fca.setLocationId(cur.getInt(cur.getColumnIndex("LOCATION_ID")));
      fca.setMfcFinancialCodeId(cur.getInt(cur
          .getColumnIndex("MFC_FINANCIAL_CODE_ID")));
      fca.setErpId(cur.getString(cur.getColumnIndex("ERP_ID")));
      fca.setParentErpId(cur.getString(cur.getColumnIndex("PARENT_ERP_ID")));

      if (fca.getLocationId() > 0)
      {
        Location loc = new Location(cur.getInt(cur
            .getColumnIndex("LOCATION_ID")), cur.getInt(cur
            .getColumnIndex("loc_id")),
            0, cur.getString(cur.getColumnIndex("loc_short_name")),
            cur.getString(cur.getColumnIndex("loc_name")),
            "",
            cur.getString(cur.getColumnIndex("loc_street")),
            cur.getString(cur.getColumnIndex("loc_streetnr")),
            cur.getString(cur.getColumnIndex("loc_postcode")),
            cur.getString(cur.getColumnIndex("loc_city")),
            "", "",
            "", 0, "", 0);
        fca.setLocation(loc);
      }

      MfcFinancialCode finCode = new MfcFinancialCode();
      finCode.setRefNumber(cur.getString(cur.getColumnIndex("REF_NUMBER")));
      finCode.setName(cur.getString(cur.getColumnIndex("NAME")));
      finCode.setDescription(cur.getString(cur.getColumnIndex("loc_name")));
      finCode.setLocationId(cur.getInt(cur.getColumnIndex("loc_id")));

      String address = "";
      String streetName = cur.getString(cur.getColumnIndex("loc_street"));
      String streetNr = cur.getString(cur.getColumnIndex("loc_streetnr"));
      cur.getString(cur.getColumnIndex("loc_postcode"));
      String city = cur.getString(cur.getColumnIndex("loc_city"));

      if (streetName != null && !streetName.equalsIgnoreCase(""))
        address = address + streetName + " ";
      if (streetNr != null && !streetNr.equalsIgnoreCase(""))
        address = address + streetNr + " ";
      if (city != null && !city.equalsIgnoreCase(""))
        address = address + city;

      finCode.setAddress(address);

      fca.setMfcFinancialCode(finCode);

      if (level != 0)
      {
        // Search in the structure for the correct parent
        boolean found = false;
        for (FcAssignment assign : finCodes)
        {
          if (assign.setChild(fca))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          finCodes.add(fca);
        }
      }
      else
      {
        finCodes.add(fca);
      }
      cur.moveToNext();
    }
    cur.close();
    long dur1 = new java.util.Date().getTime() - now;
    Log.d("DatabaseHelper", "loop duration:" + dur1);

    return finCodes;
  }

  public ArrayList<MfcFinancialCode> getDistinctMfcFinancialCodes(
      String whereClause)
  {
    ArrayList<MfcFinancialCode> finCodes = new ArrayList<MfcFinancialCode>();
    SQLiteDatabase db = this.getReadableDatabase();

    Log.d("DatabaseHelper", "Get MfcFinancialCodes : " + whereClause);

    Cursor cur = db.rawQuery(
        "SELECT DISTINCT upper(trim(mfc.NAME))as NAME, mfc.REF_NUMBER, loc.name as loc_name, "
            + "loc.STREET_NAME as loc_street, loc.STREET_NR as loc_streetnr, loc.POSTCODE as loc_postcode,"
            + " loc.CITY as loc_city, loc._id as loc_id, fca.erp_id as erp_id "
            + "from MFC_FINANCIAL_CODE mfc "
            + "LEFT JOIN FC_ASSIGNMENT fca on mfc._id=fca.mfc_financial_code_id "
            + "LEFT JOIN LOCATION loc on fca.location_id=loc._id" + whereClause
            + " order by NAME", new String[]
        {});

    cur.moveToFirst();
    while (cur.isAfterLast() == false)
    {
      Log.d("DatabaseHelper",
          "Found code :" + cur.getString(cur.getColumnIndex("NAME")) + " - "
              + cur.getString(cur.getColumnIndex("loc_name"))
              + " - loc_id:"
              + cur.getString(cur.getColumnIndex("loc_id"))
              + " - erp_id:"
              + cur.getString(cur.getColumnIndex("erp_id")));

      MfcFinancialCode finCode = new MfcFinancialCode();

      finCode.setName(cur.getString(cur.getColumnIndex("NAME")));
      finCode.setRefNumber(cur.getString(cur.getColumnIndex("REF_NUMBER")));
      finCode.setDescription(cur.getString(cur.getColumnIndex("loc_name")));
      finCode.setLocationId(cur.getInt(cur.getColumnIndex("loc_id")));

      String address = "";
      String streetName = cur.getString(cur.getColumnIndex("loc_street"));
      String streetNr = cur.getString(cur.getColumnIndex("loc_streetnr"));
      cur.getString(cur.getColumnIndex("loc_postcode"));
      String city = cur.getString(cur.getColumnIndex("loc_city"));

      if (streetName != null && !streetName.equalsIgnoreCase(""))
        address = address + streetName + " ";
      if (streetNr != null && !streetNr.equalsIgnoreCase(""))
        address = address + streetNr + " ";
      if (city != null && !city.equalsIgnoreCase(""))
        address = address + city;

      finCode.setAddress(address);

      finCodes.add(finCode);
      cur.moveToNext();
    }
    cur.close();
    return finCodes;
  }

  /*
   * Return one mfcFinancialCode by Id
   */
  public MfcFinancialCode getMfcFinancialCode(int id)
  {
    MfcFinancialCode finCode = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, MFC_FINANCIAL_CODE_ID, MF_CUSTOMER_ID, REF_NUMBER, NAME, DESCRIPTION "
                + "from mfc_financial_code where _id = " + id, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      finCode = new MfcFinancialCode(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
          cur.getString(cur.getColumnIndex("REF_NUMBER")),
          cur.getString(cur.getColumnIndex("NAME")),
          cur.getString(cur.getColumnIndex("DESCRIPTION")));
    }
    cur.close();
    return finCode;
  }

  /*
   * Return one mfcFinancialCode by Mframe Id
   */
  public MfcFinancialCode getMfcFinancialCodeByMframeId(int mfcFinancialCodeId)
  {
    MfcFinancialCode finCode = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, MFC_FINANCIAL_CODE_ID, MF_CUSTOMER_ID, REF_NUMBER, NAME, DESCRIPTION "
                + "from mfc_financial_code where MFC_FINANCIAL_CODE_ID = "
                + mfcFinancialCodeId, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      finCode = new MfcFinancialCode(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
          cur.getString(cur.getColumnIndex("REF_NUMBER")),
          cur.getString(cur.getColumnIndex("NAME")),
          cur.getString(cur.getColumnIndex("DESCRIPTION")));
    }
    cur.close();
    return finCode;
  }

  public long insertOrUpdateMfcFinancialCode(MfcFinancialCode finCode)
  {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("MFC_FINANCIAL_CODE_ID", finCode.getMfcFinancialCodeId());
    cv.put("MF_CUSTOMER_ID", finCode.getMfCustomerId());
    cv.put("REF_NUMBER", finCode.getRefNumber());
    cv.put("NAME", finCode.getName());
    cv.put("DESCRIPTION", finCode.getDescription());

    Log.d("DatabaseHelper", "Insert MfcFinancialCode " + cv);

    long res = 0;
    if (finCode.getId() > 0) // id is present
    {
      Log.d("DatabaseHelper", "update where _id=" + finCode.getId());
      res = db.update("mfc_financial_code", cv, "_id=?",
          new String[]
          { String.valueOf(finCode.getId()) });
    }
    else if (finCode.getMfcFinancialCodeId() > 0
        && getMfcFinancialCodeByMframeId(finCode.getMfcFinancialCodeId()) != null)
    {
      Log.d("DatabaseHelper", "update where mfc_financial_code_id="
          + finCode.getMfcFinancialCodeId());
      res = db.update("mfc_financial_code", cv, "MFC_FINANCIAL_CODE_ID=?",
          new String[]
          { String.valueOf(finCode.getMfcFinancialCodeId()) });
    }
    else
    {
      Log.d("DatabaseHelper", "create");
      res = db.insert("mfc_financial_code", "_id", cv);
      finCode.setId(Long.valueOf(res).intValue()); // get the id of the row.
    }
    Log.d("DatabaseHelper", "res=" + res);
    return res;
  }

  /*
   * Return one FcAssignment by id
   */
  public FcAssignment getFcAssignment(int id)
  {
    FcAssignment assignment = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment where _id = "
                + id, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      assignment = new FcAssignment(cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));

    }
    cur.close();
    return assignment;
  }

  /*
   * Return one FcAssignment by Mframe id
   */
  public FcAssignment getFcAssignmentByMframeId(int fcAssignmentId)
  {
    FcAssignment assignment = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment where FC_ASSIGNMENT_ID = "
                + fcAssignmentId, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      assignment = new FcAssignment(cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));

    }
    cur.close();
    return assignment;
  }

  /*
   * Get all FcAssignments matching the where clause
   */

  public ArrayList<FcAssignment> getFcAssignments(String whereClause)
  {
    ArrayList<FcAssignment> assignments = new ArrayList<FcAssignment>();
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment" + whereClause,
            new String[]
            {});

    cur.moveToFirst();
    while (cur.isAfterLast() == false)
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      FcAssignment assignment = new FcAssignment(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));
      assignments.add(assignment);
      cur.moveToNext();
    }
    cur.close();
    return assignments;
  }

  public long insertOrUpdateFcAssignment(FcAssignment assignment)
  {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("FC_ASSIGNMENT_ID", assignment.getFcAssignmentId());
    cv.put("MFC_FINANCIAL_CODE_ID", assignment.getMfcFinancialCodeId());
    cv.put("LOCATION_ID", assignment.getLocationId());
    cv.put("EQUIPMENT_ID", assignment.getEquipmentId());
    cv.put("CONTRACT_ORDER_ITEM_ID", assignment.getContractOrderItemId());
    cv.put("MFC_SERVICE_ID", assignment.getMfcServiceId());
    cv.put("IS_PROJECT", assignment.getIsProject());
    cv.put("ERP_ID", assignment.getErpId());
    cv.put("FC_LEVEL", assignment.getFcLevel());
    cv.put("PARENT_ERP_ID", assignment.getParentErpId());
    cv.put("STATUS_ID", assignment.getStatusId());

    if (assignment.getFromDate() != null)
    {
      cv.put("FROM_DATE", formatter.format(assignment.getFromDate()));
    }
    if (assignment.getToDate() != null)
    {
      cv.put("TO_DATE", formatter.format(assignment.getToDate()));
    }
    Log.d("DatabaseHelper", "Insert FcAssignment " + cv);

    long res = 0;
    if (assignment.getId() > 0)
    {
      res = db.update("fc_assignment", cv, "_id=?",
          new String[]
          { String.valueOf(assignment.getId()) });
    }
    else if (assignment.getFcAssignmentId() > 0
        && getFcAssignmentByMframeId(assignment.getFcAssignmentId()) != null)
    {
      res = db.update("fc_assignment", cv, "FC_ASSIGNMENT_ID=?",
          new String[]
          { String.valueOf(assignment.getFcAssignmentId()) });
    }
    else
    {
      res = db.insert("fc_assignment", "_id", cv);
      assignment.setId(Long.valueOf(res).intValue()); // get the id of the row.
    }
    return res;
  }

}
