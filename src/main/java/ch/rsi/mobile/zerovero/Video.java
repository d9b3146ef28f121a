/*
 * Full-screen player for a video named in the launch extras. Type "file" copies the file at path
 * to the external storage root and plays that copy; type "url" streams the URI directly. The
 * playback position is saved under "pos" in onSaveInstanceState and read back in onCreate to
 * resume after recreation. Reaching the end of the video closes the activity.
 */
package ch.rsi.mobile.zerovero;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Video extends Activity {

	/**
	 * Set only in the url branch and in onSaveInstanceState. The file branch uses a local view, so
	 * onSaveInstanceState looks the view up again.
	 */
	VideoView videoview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int mPos = 0;
		Log.i("mPos", "START");
				
		try {
			// savedInstanceState is null on a fresh start; the resulting exception is caught and
			// playback starts at 0.
			mPos = savedInstanceState.getInt("pos");
			Log.i("mPos",mPos + "start");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		setContentView(R.layout.video);

		String path = "";
		String type = "";

		Bundle extras = getIntent().getExtras();

		try {
			type = extras.getString("type");
			path = extras.getString("path");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A type other than "file" or "url" shows the layout without playing anything.
		if(type.equals("file")){

			// For example, "/a/b/clip.mp4" gives "clip.mp4", which is copied to the external
			// storage root under that name.
			String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
			File destinationFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);

			try (InputStream in = new BufferedInputStream(new FileInputStream(path));
					FileOutputStream f = new FileOutputStream(destinationFile)) {

				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0) {
					f.write(buffer,0, len1);
				}
			}
			catch (Exception e){
				Log.d("CopyFileFromAssetsToSD", e.getMessage());
			}

			VideoView videoview = findViewById(R.id.videoView1);
			Log.i("ibazar", path);

			videoview.setVideoPath(destinationFile.getAbsolutePath());
			videoview.setMediaController(new MediaController(this));
			videoview.requestFocus();

			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			
			// Seeking before start lets a recreated activity resume where it left off.
			if(mPos > 0)
				videoview.seekTo(mPos);
			
			videoview.start();
		}
		else if(type.equals("url")){

			videoview = findViewById(R.id.videoView1);
			Log.i("ibazar", path);

			videoview.setVideoURI(Uri.parse(path));
			videoview.setMediaController(new MediaController(this));
			videoview.requestFocus();

			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			
			if(mPos > 0)
				videoview.seekTo(mPos);
			
			videoview.start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("mPos","PAUSE");
	}
	
	@Override
	protected void onStop() {
		Log.i("mPos","STOP");
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		Log.i("mPos","RESTART");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Log.i("mPos","RESUME");
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("mPos", "onSaveInstanceState");
		videoview = findViewById(R.id.videoView1);
		
		if (videoview != null) {
			// Stores the current position in milliseconds for onCreate to seek to.
			int x = videoview.getCurrentPosition();
			Log.i("mPos",x + "Video");
			outState.putInt("pos",videoview.getCurrentPosition());
		}
	}
}
