/*
 * Builds receipt timestamps as ten-digit yyMMddHHmm strings from a Date, or from the current time
 * when the Date is null. Each constructor fills the two-digit field strings once through a shared
 * static initializer, and the getters only read them. The static format method builds the same
 * combined string without creating an instance.
 */
package cmg.stdapp.smsserver;

import java.util.Calendar;
import java.util.Date;

public class DeliveryReceiptDate 
{
  private String year;
  private String month;
  private String day;
  private String hour;
  private String minute;
  private String date;

  public DeliveryReceiptDate()
    {
      initDeliveryReceiptDate(null,this);
    }
  
  public DeliveryReceiptDate(Date date)
    {
      initDeliveryReceiptDate(date,this);
    }
  

  /**
   * Fills the date parts of the receipt date in format yyMMddHHmm; the current time is used when date is null.
   */
  private  static void initDeliveryReceiptDate(Date date,DeliveryReceiptDate receiptDate)
  {
    // getInstance uses the default time zone, so every field reflects local time rather than UTC.
    Calendar cal = Calendar.getInstance();
    
    if(date != null)
      {
	cal.setTime(date);
      }
    
    // Keeps only the last two year digits, so 2024 becomes "24"; substring(2,4) assumes a
    // four-digit year.
    receiptDate.year = String.valueOf(cal.get(Calendar.YEAR)).substring(2,4);
    // Calendar months run from 0 to 11, so adding 1 turns January's 0 into "01".
    receiptDate.month = getStringValue((cal.get(Calendar.MONTH)+1));
    receiptDate.day = getStringValue(cal.get(Calendar.DATE));
    receiptDate.hour = getStringValue(cal.get(Calendar.HOUR_OF_DAY));
    receiptDate.minute = getStringValue(cal.get(Calendar.MINUTE));
    receiptDate.date = receiptDate.year+receiptDate.month+receiptDate.day+receiptDate.hour+receiptDate.minute;
  }
  
  private static String getStringValue(int value)
  {
    String str;
    // Pads single digits with a leading zero, so 7 becomes "07" and each part is exactly two
    // characters wide.
    if (value < 10)
      str = "0" + String.valueOf(value);
    else  
      str = String.valueOf(value);
    return str;
  }

  /**
   *@return submit_date or done_date in format yyMMddHHmm with no trailing +hh:mm.
   */
  public static String getDeliveryReceiptDateFormat(Date date) {
    Calendar cal = Calendar.getInstance();
    
    if(date != null)
    {
      cal.setTime(date);
    }
    
    StringBuilder strDate = new StringBuilder();
    strDate.append(String.valueOf(cal.get(Calendar.YEAR)).substring(2,4));
    strDate.append(getStringValue((cal.get(Calendar.MONTH)+1)));
    strDate.append(getStringValue(cal.get(Calendar.DATE)));
    strDate.append(getStringValue(cal.get(Calendar.HOUR_OF_DAY)));
    strDate.append(getStringValue(cal.get(Calendar.MINUTE)));
    
    return strDate.toString();
  }
  
  public String getYear()
  {
    return year;
  }
  
  public String getMonth()
  {
    return month;
  }
  
  public String getDay()
  {
    return day;
  }
  
  public String getHour()
  {
    return hour;
  }
  
  public String getMinute()
  {
    return minute;
  }
  
  public String getDate()
  {
    return date;
  }
}
