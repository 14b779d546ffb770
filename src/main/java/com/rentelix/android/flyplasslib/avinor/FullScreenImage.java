/*
 * Activity that shows a full-screen image downloaded from the URL passed in the "URL" extra, and
 * reloads it from a menu item. An inner AsyncTask shows a spinner, calls UpdateImage on its worker
 * thread to store the bitmap in bm, then sets bm on the ImageView and dismisses the spinner.
 * Errors are only logged. If the download throws before decoding, bm keeps its earlier value, so a
 * refresh can leave the previous image.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentelix.android.flyplasslib.BaseActivity;
import com.rentelix.android.flyplasslib.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class FullScreenImage extends BaseActivity {

	String url;
	Bitmap bm;
	ImageView imageView;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.full_image);
        
        Bundle bundle = getIntent().getExtras();
        url = (String) bundle.get("URL");
		
		imageView = (ImageView) findViewById(R.id.fullImage);
        
        ExecuteGetDataAsync();
    }
    
    private void ExecuteGetDataAsync()
    {
    	GetDataAsync ta = new GetDataAsync(this);
		String[] params = { "", "", "" };
		ta.execute(params);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.full_screen_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.update_image) {
        	ExecuteGetDataAsync();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Inside this activity this nested class hides the package-level GetDataAsync, so
     * ExecuteGetDataAsync creates this one.
     */
    private class GetDataAsync extends AsyncTask<String, String, String> {

		private final ProgressDialog dialog;
		private final Context context;
	
		public GetDataAsync(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
		@Override
		protected void onPreExecute() {
			try {
				dialog.setMessage(context.getString(R.string.loading));
				dialog.show();
			}
			catch (Exception e) {
				Log.e("Flyplass", e.getMessage());
			}
		}
	
		@Override
		protected String doInBackground(String... args) {
			try {
				UpdateImage();
			}
			catch (Exception ex) {
				Log.e("Flyplass", ex.getMessage(), ex);
			}
			return "";
		}
			
		@Override
			protected void onPostExecute(final String success) {
		    	try {
		    		// Runs on the UI thread after doInBackground, so bm is read only after
		    		// UpdateImage has returned.
		    		imageView.setImageBitmap(bm);
		    	}		
		    	catch (Exception e) {
		    		if (e.getMessage() != null)
		    			Log.e("Flyplass", e.getMessage());
			    }	
				finally {
					// Runs in finally, so the spinner is dismissed even when setting the image
					// fails.
					dismissDialog();
				}
			}
			
			void dismissDialog() {
				try {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				catch (Exception e) {
					Log.e("Flyplass", e.getMessage());
				}
			}
}
    
    private void UpdateImage()
	{
		try {
			 String imageUrl = url;
			 // Random parameter keeps the OSL webcam image from being cached
			 if (url.contains("osl"))
				 imageUrl = url + "&random=" + getRandom();
			 URL myFileUrl =new URL(imageUrl);
			 URLConnection conn = myFileUrl.openConnection();
			 // Sends a desktop browser User-Agent header with the request.
			 conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401");
				     
			 conn.connect();
			 InputStream inputStream = conn.getInputStream();
			 BufferedInputStream bufInputStream = new BufferedInputStream(inputStream);
			 // decodeStream returns null for data that is not an image, which blanks the view on
			 // the next update.
			 bm = BitmapFactory.decodeStream(bufInputStream);
			 bufInputStream.close();
			 inputStream.close();		 
		}
		catch (Exception ex) {
			Log.e("Flyplass", ex.getMessage(), ex);
		}
	}
    
    private long getRandom()
	{
		Random r = new Random();
		// Gives a value from 1154002584795 up to, but not including, 1954002584795.
		double randomValue = r.nextDouble() * 800000000000L;
		return (long)randomValue + 1154002584795L;
	}
}
