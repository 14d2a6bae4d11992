/*
 * Reads and edits the app's user options, and maps stored values to the picture and sound
 * resources used by Main. The activity fills its screen from R.xml.settings, and the static
 * getters read the same default shared preferences that a PreferenceActivity writes. Each getter
 * supplies a default, so callers get a value before the user has opened the screen.
 */
package net.rallerix.crackedscreen;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

public class Settings extends PreferenceActivity
{
	/**
	 * Keys in the default shared preferences. Each *_DEF constant is the value returned when that
	 * key has not been stored yet.
	 */
	private static final String OPT_TRIGGER = "trigger";
	/**
	 * Main reads "0" as the start trigger, "1" as shake and "2" as touch, so by default the screen
	 * cracks when the app starts.
	 */
	private static final String OPT_TRIGGER_DEF = "0";
	private static final String OPT_VIBRATION = "vibration";
	private static final boolean OPT_VIBRATION_DEF = true;
	private static final String OPT_SENS = "sensitivity";
	/**
	 * With the default "0", Main uses the low sensitivity, which has the highest threshold of 700.
	 */
	private static final String OPT_SENS_DEF = "0";
	private static final String OPT_SOUND_ENABLE = "soundenable";
	private static final boolean OPT_SOUND_ENABLE_DEF = true;
	private static final String OPT_PICTURE = "picture";
	private static final String OPT_PICTURE_DEF = "0";
	private static final String OPT_SOUND = "sound";
	private static final String OPT_SOUND_DEF = "0";
	
	  @Override
	  public void onStart()
	  {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
	 

   protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflates the preference screen, which saves changes to the default shared preferences under
    // these keys.
    addPreferencesFromResource(R.xml.settings);
   }
   /**
    * Returns the raw string. Callers test it with contains rather than parsing it.
    */
   public static String getTrigger(Context context)
   {
     return PreferenceManager.getDefaultSharedPreferences(context)
         .getString(OPT_TRIGGER, OPT_TRIGGER_DEF);
   }
   
   public static String getSensitivity(Context context)
   {
     return PreferenceManager.getDefaultSharedPreferences(context)
         .getString(OPT_SENS, OPT_SENS_DEF);
   }
   
   /**
    * "1" selects cracked2 and "2" selects bullet. Any other value, including the default "0" or an
    * unknown string, falls back to cracked.
    */
   public static int getPictureId(Context context)
   {
     String pref = PreferenceManager.getDefaultSharedPreferences(context)
         .getString(OPT_PICTURE, OPT_PICTURE_DEF);
     int image;
     if (pref.contentEquals("1"))
    	 image = R.drawable.cracked2;
     else if (pref.contentEquals("2"))
    	 image = R.drawable.bullet;
     else
    	 image = R.drawable.cracked;
     
     
     return image;
   }
   /**
    * Same mapping pattern as the picture: "1" gives glass, "2" gives bullet, and anything else
    * gives cracking.
    */
   public static int getSoundId(Context context)
   {
     String pref = PreferenceManager.getDefaultSharedPreferences(context)
         .getString(OPT_SOUND, OPT_SOUND_DEF);
     int sound;
     if (pref.contentEquals("1"))
    	 sound = R.raw.glass;
     else if (pref.contentEquals("2"))
    	 sound = R.raw.bullet;
     else
    	 sound = R.raw.cracking;
     
     return sound;
   }
   
   /**
    * Defaults to true, so sound plays until the user turns it off.
    */
   public static boolean getSound(Context context)
   {
     return PreferenceManager.getDefaultSharedPreferences(context)
         .getBoolean(OPT_SOUND_ENABLE, OPT_SOUND_ENABLE_DEF);
   }
   
   /**
    * Defaults to true, so Main's timer vibrates unless the option is cleared.
    */
   public static boolean getVibration(Context context)
   {
     return PreferenceManager.getDefaultSharedPreferences(context)
         .getBoolean(OPT_VIBRATION, OPT_VIBRATION_DEF);
   }
   
   @Override
   public void onStop(){
       super.onStop();

       FlurryAgent.onEndSession(this);
   }
}
