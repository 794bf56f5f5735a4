/*
 * Computes the great-circle distance between two points given in degrees with the haversine
 * formula on a sphere of radius EARTH_RADIUS, so the result is in that radius's unit.
 */
package com.renrarix.xxt.util.normal;

public class FormulaUtil {
	
	private static final double EARTH_RADIUS = 6378137;  
	
    private static double rad(double d){  
       return d * Math.PI / 180.0;  
    }  
    
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2){
 	   double radLatitude1 = rad(latitude1);
 	   double radLatitude2 = rad(latitude2);
 	   double a = radLatitude1 - radLatitude2;
 	   double b = rad(longitude1) - rad(longitude2);
 	   
 	   double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
 	    + Math.cos(radLatitude1) * Math.cos(radLatitude2)* Math.pow(Math.sin(b / 2), 2)));
 	   s = s * EARTH_RADIUS;
 	   // Keeps four decimals: 1234.567891 becomes 12345678.91, which rounds to 12345679 and gives
 	   // 1234.5679.
 	   s = Math.round(s * 10000) / 10000.0;
 	   return s;
    }
    
}
