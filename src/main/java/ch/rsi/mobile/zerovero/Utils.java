/*
 * Static helpers with no shared state: stream copying, two MD5-to-hex conversions, a network-state
 * check, two HTTP reachability probes, a screen-size test that MainActivity uses to choose the
 * tablet layout, and reading an asset into a string. Most of these catch their own failures and
 * report them as a false or empty return value; getMD5 instead throws when MD5 is unavailable.
 */
package ch.rsi.mobile.zerovero;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Lista di metodi utili per il progetto
 * 
 * - Metodo di copia stream
 * - Metodo di conversione MD5 
 * - Metodo di controllo connessione 
 * - Metodo check connessione a risorse esterne
 * - Controllo del tipo di device
 * - Metodo per leggere da un asset
 * 
 */
public class Utils {

	 /**
		 * Metodo di copia di un stream di dati
		 * 
		 * @param is
		 * @param os
		 */
		public static void CopyStream(InputStream is, OutputStream os) {
			
	        // Copies until read returns -1. Any exception ends the copy silently, and neither
	        // stream is closed here, so the caller owns both.
	        final int buffer_size=1024;
	        
	        try {
	        	
	            byte[] bytes=new byte[buffer_size];
	            
	            for(;;){
	              int count=is.read(bytes, 0, buffer_size);
	              
	              if(count==-1)
	                  break;
	              os.write(bytes, 0, count);
	            }
	          
	        } 
	        catch(Exception ex){
	        	
	        }
	    }

	/**
	 * Converte una stringa in md5
	 * 
	 * @param toconvert
	 */
	public static String getMD5(String toconvert) throws NoSuchAlgorithmException {

		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(toconvert.getBytes());

		// Signum 1 reads the digest as positive, and %032x restores the leading zeros BigInteger
		// drops, so a digest starting with byte 0x0a still yields 32 hex digits beginning "0a".
		return String.format("%032x", new BigInteger(1,m.digest()));
	}

	/***
	 * Ritorna una stringa hashata in md5
	 * 
	 * @param s stringa
	 * @return return the md5 hash of the string.
	 */
	public final static String md5(final String s) {

		final String MD5 = "MD5";
		// Stays empty if MD5 is unavailable.
		String hash = "";

		try {

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			// getBytes uses the platform default charset, so non-ASCII input is hashed as encoded
			// by that charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < messageDigest.length; i++) {

				// Masking turns a signed byte such as -1 into 255, giving "ff"; the loop pads
				// one-digit values, so byte 5 becomes "05".
				String h = Integer.toHexString(0xFF & messageDigest[i]);

				while (h.length() < 2)
					h = "0" + h;

				hexString.append(h);
			}

			hash = hexString.toString();

		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}
	
	
	/**
	 * Check connessione
	 * 
	 * @param ctx Application
	 */
	public static boolean checkConn(Context ctx){

		boolean isconnected = false;

		try {

			ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo i = conMgr.getActiveNetworkInfo();

			// The result is true only when an active network exists, is connected or connecting,
			// and is available; any exception also yields false.
			if (i == null || !i.isConnectedOrConnecting() || !i.isAvailable())
				isconnected = false;
			else
				return true;

		} catch (Exception e) {
			
		}

		return isconnected;
	}

	public static boolean checkUrlConn(String staticpage){

		try {

			URL url = new URL(staticpage);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application:PardoPdP");
			urlc.setRequestProperty("Connection", "close");
			// Only HTTP 200 counts as reachable; malformed URLs and I/O errors return false.
			urlc.setConnectTimeout(6000); // 6 segundos
			urlc.connect();

			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {

				return true;
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isTablet(Context context) {
		
		// The size bits of screenLayout are masked out and compared, so both the large and xlarge
		// classes count as tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		
		return (xlarge || large);
	}

	/**
	 * Controlla se l'url passato è disponibile
	 * 
	 * @param targetUrl
	 * @param waitsecond timeout in secondi
	 */
	public static boolean checkIfURLExists(String targetUrl, int waitsecond){

		boolean result = false;

		try{

			// A HEAD request checks existence without downloading the body.
			HttpUriRequest head = new HttpHead(targetUrl);

			Log.i("HEAD URL", targetUrl);

			AndroidHttpClient client = AndroidHttpClient.newInstance(null);
			HttpParams params = client.getParams();
			// waitsecond is converted to milliseconds for both the connect and the read timeout;
			// for example, 5 gives 5000.
			HttpConnectionParams.setConnectionTimeout(params, waitsecond * 1000);
			HttpConnectionParams.setSoTimeout(params, waitsecond * 1000);
			HttpResponse response = client.execute(head);
			
			// status code
			int status = response.getStatusLine().getStatusCode();
			Log.i("Response Code: ", "code:" + response.getStatusLine().getStatusCode());
			Log.i("Response Message: ",	response.getStatusLine().getReasonPhrase());
			client.close();
						
			// 200, 302 and 301 all count as existing; any exception leaves the result false.
			if(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM){
				result = true;
			}

		}
		catch(Exception e){
			System.out.println("Error: " + e.getMessage());
		}

		return result;
	}
	
	/**
	 * Metodo di lettura di un file dagli asset.
	 * 
	 * Leggo il file di testo presente nel assets e lo inserisco in una stringa
	 * @param fileName il nome del file da cui leggere
	 * @param context, è il context dell'app
	 * @return una stringa
	 */
	public static String ReadFromfile(String fileName, Context context){
		
		StringBuilder ReturnString = new StringBuilder();
		
		InputStream fIn = null;
		InputStreamReader isr = null;		
		BufferedReader input = null;
		
		try{

			fIn = context.getResources().getAssets().open(fileName, Context.MODE_WORLD_READABLE);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			
			while ((line = input.readLine()) != null){
				
				// readLine strips line endings, so the file "a\nb" is returned as "ab".
				ReturnString.append(line);
			}
		}
		catch (Exception e){
			// Errors are ignored, and the text read so far, possibly empty, is returned.
			e.getMessage();
		} 
		finally {
			try {
				if (isr != null){
					isr.close();
				}
				
				if (fIn != null){
					fIn.close();
				}
				
				if (input != null){
					input.close();
				}
			}
			catch (Exception e2) {
				e2.getMessage();
			}			
		}
		
		return ReturnString.toString();
	}	
}
