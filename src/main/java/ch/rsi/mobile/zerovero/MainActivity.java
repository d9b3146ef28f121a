/*
 * Launch screen that decides whether to fetch a new content bundle and then opens its welcome
 * page. onCreate reads an optional shared id from the launch URI, fixes the orientation by screen
 * size and starts run on a worker thread. run fetches the bundle description and compares its
 * version time with the one kept in preferences. It then either downloads, unzips and records the
 * new version through DownloadFile, or goes straight to startweb. startweb parses the extracted
 * welcome XML, builds HTML for the device type, hands it to the Web activity and finishes this
 * one.
 */
package ch.rsi.mobile.zerovero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.rsi.mobile.zerovero.obj.Rivista;
import ch.rsi.mobile.zerovero.obj.UserInterface;
import ch.rsi.mobile.zerovero.parser.InfoParser;
import ch.rsi.mobile.zerovero.parser.PaginaParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * MainActivity, controlla se c'è una nuova versione del bundle,
 * la scarica, la estrae sul filesystem e apre la pagina iniziale.
 */		
public class MainActivity extends Activity implements Runnable {

	/**
	 * Shown and advanced only by DownloadFile's progress callbacks.
	 */
	ProgressBar mProgressBar;
	
	/**
	 * Either "phone" or "tablet"; set in onCreate and passed to Rivista with the parsed page data
	 * in startweb.
	 */
	String tipo_device = "phone";
	/**
	 * Written by run on the worker thread; its version is read again in onPostExecute to record
	 * what was installed.
	 */
	BundleInfo bundleinfo;

	/**
	 * Both flags start false and only checkExternalStorage sets them, so checkandcreateFileDir
	 * takes its external-storage branch only after that method has run.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	
	boolean sharedFromFB = false;
	
	/**
	 * A non-empty id makes startweb open welcomeUC.xml instead of welcome.xml and forward id and
	 * sharedFromFB to Web.
	 */
	String id;
	String s_sharedFromFB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		String data = getIntent().getDataString();

		if(data != null){

			// For a URI ending in "sharedID=42&sharedFromFB=true", the last piece after
			// "sharedID=" is "42&sharedFromFB=true", and the second split turns it into id "42"
			// and flag true.
			if(data.contains("sharedID=")){
				String[] s = data.split("sharedID=");	

				if(s!=null && s.length > 0){
					id = s[s.length-1];
					
					if(id != null){
						// Without "&sharedFromFB=" the split yields one piece, so the whole tail
						// stays the id and sharedFromFB stays false.
						String[] dataSplit = id.split("&sharedFromFB=");
						if(dataSplit != null && dataSplit.length > 1){
							id = dataSplit[0];
							s_sharedFromFB = dataSplit[1];
							
							sharedFromFB = Boolean.parseBoolean(s_sharedFromFB);
						}
					}
					
					Log.d("ID - ShareFromFB", id + " - " + sharedFromFB);
				}
			}
			Log.d("DATA", data);
		}

		// Large and extra-large screens count as tablets and are locked to landscape; every other
		// screen is locked to portrait.
		if (Utils.isTablet(getApplicationContext())){

			tipo_device = "tablet";
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			tipo_device = "phone";
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);

		Log.i("EXT_DIR", Environment.getExternalStorageDirectory().getAbsolutePath());


		mProgressBar = findViewById(R.id.progressBar1);
		
		// Always true here, so the worker thread is always started.
		boolean internet_connection = true;
		
		if(internet_connection){

			// run does network and file work, so it runs off the main thread, with this activity
			// as the Runnable.
			Thread thread = new Thread(this);
			thread.start();
		}
	}
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    /**
     * Receives the empty message sent at the end of run and only logs the bundle title when a
     * description was parsed.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(bundleinfo!=null){

				Log.i("CONTENUTO",bundleinfo.getTitle());
			}
		}
	};
    
	/**
	 * Runs on the worker thread started in onCreate. A parse failure leaves bundleinfo null, which
	 * falls through to opening the bundle already on disk.
	 */
	@Override
	public void run() {

		// 1. load the Bundle Info from and XML page.
		InfoParser infoxml = new InfoParser();
		try {
			bundleinfo = infoxml.parseXml("http://irivista.example/zeroverotest.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 2. Controllo dell'ultima versione
		if(bundleinfo != null && bundleinfo.getVersion() != null && bundleinfo.getVersion().getTime() > loadVersion()){

			//3. Start download bundle version: la versione si salva a bundle scaricato e scompattato
			startdownload(bundleinfo.getBundelurl());
		}
		else{

			//4. Start webview nella versione non connessa
			startweb(new Rivista());
		}
		
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * The archive is saved as zerovero.bundle in the storage directory and extracted into its
	 * zerovero subfolder, the folder startweb reads. The array holds URL, directory, file name and
	 * extraction folder in the order doInBackground reads them.
	 */
	private void startdownload(String bundleurl){

		DownloadFile downloadFile = new DownloadFile();
		String localpath = checkandcreateFileDir().getAbsolutePath();
		String localfile = "zerovero.bundle";
		String bundlepath = localpath + "/zerovero";

		downloadFile.execute(new String[] {bundleurl, localpath, localfile, bundlepath});
	}

	/***
	 * Controlla lo stato della memoria esterna
	 */
	public void checkExternalStorage() {

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {

			// Something else is wrong. It may be one of many other states, but all
			// we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	/***
	 * Crea il path sul filesystem del dispositivo: se la memoria esterna
	 * è scrivibile lo crea lì, altrimenti nella partizione dati interna.
	 */
	private File checkandcreateFileDir(){

		File _filesdir = null;

		try {

			// Each level of external/data/package/files/ is created one at a time, because mkdir
			// only creates the last path component.
			if(mExternalStorageWriteable){

	    	 	_filesdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");

	    	 	if(!_filesdir.exists())
	    	 		_filesdir.mkdir();

	    	 	_filesdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/");

	    	 	if(!_filesdir.exists())
	    	 		_filesdir.mkdir();

		    	 _filesdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/"+ getPackageName() + "/");

		    	 if(!_filesdir.exists())
		    		 _filesdir.mkdir();

	    	 	_filesdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/"+ getPackageName() + "/files/");

	    	 	if(!_filesdir.exists())
	    	 		_filesdir.mkdir();
			}
			else{

				// The app's private files directory is used otherwise; it needs no creation.
				File _location = getApplicationContext().getFilesDir();
				_filesdir = new File(_location.getAbsolutePath() + "/");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i("DIRECTORY", _filesdir.getAbsolutePath());
		return _filesdir;
	}
	
	/**
	 * Uses the same layout as checkandcreateFileDir but refreshes the storage flags first, needs
	 * only readability, creates nothing and falls back to the cache directory.
	 */
	private File returnFileDir(){

		checkExternalStorage();
		
		File _filesdir = null;

		try {

			if(mExternalStorageAvailable){

				_filesdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/"+ getPackageName() + "/files/");
			}
			else{

				File _location = getApplicationContext().getCacheDir();
				_filesdir = new File(_location.getAbsolutePath() + "/");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _filesdir;
	}


	/**
	 * Downloads over HTTP in the background and reports percentages on the UI thread.
	 * doInBackground returns null on success or the exception text, which onPostExecute treats as
	 * failure.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		private String zippath;
		private String zipfile;
		private String bundlepath;

		@Override
		protected String doInBackground(String... url) {

			zippath = url[1];
			zipfile = url[2];
			this.bundlepath = url[3];

			try {

				URL download_url = new URL(url[0]);

				HttpURLConnection c = (HttpURLConnection) download_url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				// Total size reported by the server, used as the denominator for progress.
				int lenghtOfFile = c.getContentLength();

				InputStream input;

				input = c.getInputStream();

				FileOutputStream f = new FileOutputStream(zippath +"/"+zipfile);
				Log.i("LOCALFILE", zippath +"/"+zipfile);

				byte[] buffer = new byte[1024];
				long total = 0;
				int len1;

				while((len1 = input.read(buffer)) >0) {

					total += len1;
					// For example, 512 of 2048 bytes gives 512*100/2048 = 25; total is a long, so
					// the multiplication does not overflow int on large files.
					publishProgress((int) ((total * 100)/lenghtOfFile));
					f.write(buffer,0,len1);
				}

				f.flush();
				f.close();
				input.close();

			}
			catch (Exception e) {

				e.printStackTrace();
				return e.toString();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result means the download succeeded, and only then is the archive extracted.
			boolean res = result == null;
			mProgressBar.setProgress(100);

			if(res)
				res = unzip(zippath, zipfile, bundlepath);

			// The version is saved only after both download and unzip succeed, so a failed attempt
			// is retried on the next launch. Either way the web view opens with whatever bundle is
			// on disk.
			if(res){

				saveVersion(bundleinfo.getVersion().getTime());
				mProgressBar.setVisibility(View.INVISIBLE);
				startweb(new Rivista());
			}
			else
				startweb(new Rivista());
		}
		
	}

	/***
	 * Unzip del file scaricato nella cartella di destinazione.
	 * 
	 * @param path local zip path
	 * @param file zip file
	 * @param outpath destination path
	 * @return true if result is good.
	 */
	final boolean unzip(String path, String file, String outpath) {

		// The result turns false if any entry fails, but extraction still continues with the
		// remaining entries.
		final int BUFFER = 1024;
		ZipInputStream zis;
		boolean result = true;

		String filename;
		File _location = new File(path);
		File _location_out = new File(outpath);

		try { 

			FileInputStream fis = new FileInputStream( new File(_location, file));
			zis = new ZipInputStream(new BufferedInputStream(fis)); 
			ZipEntry ze; 
			int count; 
			byte[] buffer = new byte[BUFFER]; 

			while ((ze = zis.getNextEntry()) != null) { 

				filename = ze.getName();

				// "zerovero/" is nine characters and substring(8) keeps its slash, so
				// "zerovero/welcome.xml" becomes "/welcome.xml", which new File(parent, child)
				// still places directly under the destination.
				if(filename.startsWith("zerovero/"))
					filename = ze.getName().substring(8);

				Log.v("ZEROVERO", "Unzipping " + filename); 

				// Need to create directories if not exists, or 
				// it will generate an Exception... 
				try {

					if (ze.isDirectory()) { 
						File fmd = new File(_location_out, filename);
						// An entry whose canonical path leaves the destination, such as "../x", is
						// logged and skipped.
						if (!isInsideDir(_location_out, fmd)) {
							Log.e("ZEROVERO", "Skipping entry outside destination: " + filename);
							continue;
						}
						_dirChecker(fmd); 
						continue; 
					} 

					File outputFile = new File(_location_out, filename);
					if (!isInsideDir(_location_out, outputFile)) {
						Log.e("ZEROVERO", "Skipping entry outside destination: " + filename);
						continue;
					}
					Log.i("ZEROVERO", outputFile.getAbsolutePath());
					
					// Parent folders are created on demand because an archive may list files
					// before, or without, their directory entries.
					if(!outputFile.getParentFile().exists())
						_dirChecker(outputFile.getParentFile());

					FileOutputStream fout = new FileOutputStream(outputFile); 
					BufferedOutputStream out = new BufferedOutputStream(fout);

					// read returns -1 at the end of the current entry, which ends the copy for
					// that file.
					while ((count = zis.read(buffer, 0, BUFFER)) >= 0) { 

						out.write(buffer, 0, count); 
					} 

					// Closing the entry lets getNextEntry advance to the next one.
					zis.closeEntry(); 
					out.close();
					fout.close();
				} 
				catch(Exception e) {

					Log.e("ZEROVERO", "unzip", e); 
					result = false;
				}               
			} 
			zis.close(); 
		}
		catch(Exception e) {

			Log.e("ZEROVERO", "unzip", e);
			result = false;
		} 

		return result;
	}
	
	private void deleteFile(File file){

		try {

			if(file.exists()){

				file.delete();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The appended separator keeps a sibling like
	 * "/d/zerovero2" from matching the base "/d/zerovero".
	 */
	private boolean isInsideDir(File base, File f) throws IOException {

		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();

		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}

	/**
	 * mkdirs also creates missing ancestors; an existing directory is left as it is.
	 */
	private void _dirChecker(File f) { 

		if(!f.isDirectory()) { 

			f.mkdirs(); 
		} 
	} 

	/**
	 * Children are deleted before their directory, since only an empty directory can be deleted.
	 */
	private void DeleteRecursive(File fileOrDirectory) {

		try {

			if (fileOrDirectory.isDirectory()){
				for (File child : fileOrDirectory.listFiles()){

					DeleteRecursive(child);
				}
			}

			Log.i("ZEROVERO Delete", fileOrDirectory.getAbsolutePath());
			fileOrDirectory.delete();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the worker thread or from onPostExecute. It reads zerovero/welcome.xml, or
	 * welcomeUC.xml when an id was shared, so checkandcreateFileDir must return the directory the
	 * bundle was extracted into.
	 */
	public void startweb(Rivista irivista){
		
		String welcomefile;
		
		if(id != null && !id.equals(""))
			welcomefile = "welcomeUC.xml";
		else
			welcomefile = "welcome.xml";
		
		String _location = checkandcreateFileDir().getAbsolutePath();
		String localfile = "zerovero/";

		try {

			String path = _location+"/"+ localfile +"/"+welcomefile;
			Log.d("PATH", path);
			FileInputStream fis = new FileInputStream(new File(path));

			PaginaParser pp = new PaginaParser();
			pp.parseXml(fis);

			String contenuto = irivista.ottieniHTML(pp.getParsedDatahtml5(), tipo_device);
			// A null UserInterface only omits the orientation extra below.
			UserInterface userinterface = irivista.ottieniUI(pp.getParsedDataUserInterface(), tipo_device);
			
			Log.i("ibazar", contenuto);

			Intent i1 = new Intent(getApplicationContext(), Web.class);
			i1.putExtra("contenuto", contenuto);
			
			if(id != null && !id.equals("")){
				i1.putExtra("id", id);
				i1.putExtra("sharedFromFB", sharedFromFB);
			}
			
			// Gives Web the extraction folder as a file URL.
			i1.putExtra("basepath", "file:///" + _location+ "/" + localfile +"/");
			
			if(userinterface!=null)
				i1.putExtra("orientation", userinterface.getOrientation());

			startActivity(i1);
			// finish removes this activity, so going back from Web does not return to it.
			finish();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing welcome file means no bundle is installed. The toast is posted to the UI
			// thread because this can run on the worker thread, and the activity then closes.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.bundle_mancante, Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}
	
	/**
	 * The version is stored as epoch milliseconds under VERSION in the private ZEROVERO
	 * preferences; commit writes it synchronously.
	 */
	public void saveVersion(long version) {
		  SharedPreferences prefs = getSharedPreferences("ZEROVERO",Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = prefs.edit();
		  edit.putLong("VERSION", version);
		  
		  edit.commit();
	}
	
	public long loadVersion() {
		
		// The default of 0 means that on a first launch any parsed version with a positive time
		// counts as newer and triggers a download.
		long version = 0;
		
		try {
			
			SharedPreferences prefs = getSharedPreferences("ZEROVERO", Context.MODE_PRIVATE);
			version = prefs.getLong("VERSION", 0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
}
