/*
 * Shows a one-page how-to screen with an optional ad banner and a button that closes it. Main
 * opens it on the first run. The Flurry session is opened in onStart and closed in onStop. The
 * premium flag decides in onCreate whether an ad is requested or the banner is hidden.
 */
package net.rallerix.crackedscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;

public class Howto extends Activity implements View.OnClickListener {
	 private AdView adView;	
	 /**
	  * Starts false. When it is false, onCreate requests an ad. When it is true, the banner is
	  * removed from the layout.
	  */
	 public boolean premium = false;
	
		  @Override
		  public void onStart()
		  {
		    super.onStart();
		    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		  }
		 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howto);
        
        adView = (AdView)findViewById(R.id.ad);
		
        
        if(!premium)
        {
	        //Request a new ad
	        adView.requestFreshAd();
	        //Get ready for testing mode
	        AdManager.setTestDevices( new String[] { "emulator" } );
        }
        else
        {
        	   // GONE rather than INVISIBLE, so the banner takes no space in the layout.
        	   adView.setVisibility(View.GONE);
        }
        
 
		 
		 // Gotit button
        View gotitButton = findViewById(R.id.gotit);
        // Clicks go to this activity's onClick, which matches on the view id.
        gotitButton.setOnClickListener(this);
        
    }
    
    public void onClick(View v) {
        // Only the gotit id is handled. Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
        
        // Gotit button
        case R.id.gotit:        	
        	// Closing this screen returns to the activity that started it.
        	finish();
        	break;
        	
        	
        
       }
      }
    
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
}
