/*
 * Shows a static about screen with an icon at the left of the title bar. A Flurry analytics
 * session is opened in onStart and closed in onStop, so each visible period of the screen counts
 * as one session.
 */
package net.rallerix.crackedscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.flurry.android.FlurryAgent;

public class About extends Activity {
	
	  @Override
	  public void onStart()
	  {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }

	 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window w = getWindow();
        // The window feature has to be requested before any content is set, because the window
        // rejects feature requests once its decor has been built.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.about);
        
        // Set the icon at the left
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                       R.drawable.icon);
        // Applies the same layout again after the left icon drawable has been attached.
        setContentView(R.layout.about);
        
     
    }
    
  
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	 
}
