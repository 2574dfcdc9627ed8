/*
 * Converts between Julian day numbers and Persian dates, with months zero-based; julianToPersian
 * first estimates the year, then calls persianToJulian to measure the day of year and the day of
 * month.
 */
package com.syretor.address.utility.main.date_picker;

public class PersianCalendarUtils {

   /**
    * A year counts as leap when ((38 + normalized year) * 682) modulo 2816 falls below 682; the
    * normalized year is ceil(persianYear - 474, 2820) + 474.
    */
   public static boolean isPersianLeapYear(int persianYear) {
        boolean isLeap = false;

        if (ceil((38.0 + (ceil(persianYear - 474L, 2820.0) + 474L)) * 682.0, 2816.0) < 682L)
           isLeap = true;
        else
            isLeap = false;

      return isLeap;}

   // Floor-based modulo: a - floor(a / b) * b
   public static long ceil(double a, double b){
       // Negative input still lands in [0, b): a = -1, b = 2820 gives -1 - (-1 * 2820) = 2819.
       return (long)(a - ((Math.floor(a/b))*b));
   }
    
   // Packs the result as (year << 16) | (month << 8) | day, month being zero-based
   public static long julianToPersian(long jdn) {
        long year = 0, month = 0 ,day = 0,
        epbase = 0, epyear = 0, dayOfYear = 0,
        leapJ, jalDate;
       epyear = 475;
       epbase = jdn - persianToJulian(epyear, 0, 1);
        leapJ=ceil((double)(epbase), 1029983) != 1029982?
                (long)Math.floor((2816 * (double)ceil((double)(epbase), 1029983) + 1031337)/1028522) : 2820;
        year = 474 + 2820 * (long)Math.floor((double)(epbase)/1029983.0) + leapJ;
        dayOfYear = 1+jdn - persianToJulian(year, 0, 1);
        if (dayOfYear > 31*6) {
            // past the six 31-day months
            month = (int)Math.ceil((double)(dayOfYear - 6)/30.0) - 1;
        } else {
            // Day of year 186 gives ceil(186/31) - 1 = 5; day 187 takes the branch above, giving
            // ceil(181/30) - 1 = 6.
            month = (int)Math.ceil((double)dayOfYear/31.0) - 1;
        }
        day = (int)(1 + jdn - persianToJulian(year, (int) month, 1));
        jalDate = (year<<16) | (month<<8) | day;
        return jalDate;
    }

   // month is zero-based
   public static long persianToJulian(long year, int month, int day){
    long epbase = ceil(year - 474L, 2820.0) + 474L;
    long l = 365L * (epbase - 1L)
            + (long) Math.floor((682L * epbase - 110L) / 2816.0) + 1948320L;
    // Month 7 adds 7*30+6 = 216 days, which is six 31-day months plus one 30-day month.
    return (month < 7 ? month * 31 : month * 30 + 6)
            + (1029983L * (long) Math.floor((year - 474L) / 2820.0) + l)
            + day;}

}
