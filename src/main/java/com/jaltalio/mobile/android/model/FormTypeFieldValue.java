/*
 * Holds one value row tied to a form type field: its own id, a parent id, the id of the field it
 * belongs to, an order number, the value text and a numeric fieldValueStrId. It is a plain mutable
 * holder. The constructor sets every field, and each field has a getter and setter with no checks
 * or conversions.
 */
package com.jaltalio.mobile.android.model;

public class FormTypeFieldValue {
    private int formTypeFieldValueId;
    private int parentId;
    private int formTypeFieldId;
    /**
     * The order number is kept as a String rather than an int, so comparing two values as text
     * puts "10" before "9".
     */
    private String orderNum;
    private String fieldValue;
    private int fieldValueStrId;

    public FormTypeFieldValue(int formTypeFieldValueId, int parentId,
              int formTypeFieldId, String orderNum, String fieldValue,
              int fieldValueStrId) {
      this.formTypeFieldValueId = formTypeFieldValueId;
      this.parentId = parentId;
      this.formTypeFieldId = formTypeFieldId;
      this.orderNum = orderNum;
      this.fieldValue = fieldValue;
      this.fieldValueStrId = fieldValueStrId;
    }

    public int getFormTypeFieldId() {
      return formTypeFieldId;
    }

    public void setFormTypeFieldId(int formTypeFieldId) {
      this.formTypeFieldId = formTypeFieldId;
    }

    public String getOrderNum() {
      return orderNum;
    }

    public void setOrderNum(String orderNum) {
      this.orderNum = orderNum;
    }

    public int getFormTypeFieldValueId() {
      return formTypeFieldValueId;
    }

    public void setFormTypeFieldValueId(int formTypeFieldValueId) {
      this.formTypeFieldValueId = formTypeFieldValueId;
    }

    public String getFieldValue() {
      return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
      this.fieldValue = fieldValue;
    }

    public int getFieldValueStrId() {
      return fieldValueStrId;
    }

    public void setFieldValueStrId(int fieldValueStrId) {
      this.fieldValueStrId = fieldValueStrId;
    }

    public int getParentId() {
      return parentId;
    }

    public void setParentId(int parentId) {
      this.parentId = parentId;
    }
}
