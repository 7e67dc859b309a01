/*
 * Starts logcat as a separate process that writes the device log, filtered by a level, to a text
 * file named after the current day on external storage.
 */
package com.fenvero.acrophone.poc.log;

import android.os.Environment;

import java.io.IOException;
import java.util.Date;

public class SDKLogToFile {
	    String Tag="SDKLogToPrint";
	    Process mProcess;
	   
	    public static void   startLogReader(int vlevel)
	 {
	  String level ;
	  // Levels 0 to 5 map from fatal-only up to verbose, and any other value falls back to the
	  // warning filter.
	  switch (vlevel){
	  case 0 :
	   level = "*:F";
	   break;
	  case 1 :
	   level = "*:E";
	   break;
	  case 2 :
	   level = "*:W";
	   break;  
	  case 3 :
	   level = "*:I";
	   break;
	  case 4 :
	   level = "*:D";
	   break;
	  case 5 :
	   level = "*:V";
	   break;
	  default:
	   level = "*:W";
	   break;
	  }
	  Date date=new Date();
	  // Date counts years from 1900 and months from 0, so the code takes year % 100 and month + 1,
	  // without zero padding.
	  String sp_date=date.getYear()%100+"_"+(date.getMonth()+1)+"_"+date.getDate();
	  String cmds[] = {"logcat","-v","threadtime","-f",Environment.getExternalStorageDirectory()+"/Acrophone/sdklog/"+sp_date+".txt",level};
	  try {
           // exec returns without waiting for logcat, and an IOException is only printed, so the
           // method returns normally either way.
           Runtime.getRuntime().exec(cmds);
	  } catch (IOException e) {
	   e.printStackTrace();
	  }
	     
	 }

	 }
