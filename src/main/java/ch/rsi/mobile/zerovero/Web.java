/*
 * Shows an HTML page passed in the launching intent inside a full-screen WebView and turns special
 * link URLs into native actions: saving, clearing and reading a stored login, sharing a link
 * through Facebook, sending email, playing media, closing the screen or opening another page.
 * Local XML page files go through parse, which converts them to HTML and starts a new instance of
 * this same activity on the result, so pages stack as activities; when a child returns,
 * onActivityResult parses welcome.xml again. After every page load the stored login is pushed into
 * the page through loginData, and when an id extra is present the page's startGioco function is
 * called with it, after load and on resume.
 */
package ch.rsi.mobile.zerovero;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.rsi.mobile.zerovero.obj.Pagina;
import ch.rsi.mobile.zerovero.obj.Rivista;
import ch.rsi.mobile.zerovero.obj.UserInterface;
import ch.rsi.mobile.zerovero.parser.PaginaParser;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class Web extends Activity {
 //Dichiarazione webview
 WebView webview;
 
 /**
  * Either "phone" or "tablet"; it picks the default orientation, the video rewrite in onCreate and
  * the layout variant that parse asks Rivista for.
  */
 String tipo_device="phone";
 
 public static final String PREFS_NAME = "userPrefer";
 /**
  * Only ever false in this class, so parse never finishes the current page after opening the next
  * one.
  */
 boolean removefromhistory=false;
 
//user preference

SharedPreferences settings;
/**
 * Preferences under PREFS_NAME hold a single key, "user", with the login data exactly as it
 * arrived in the SAVELOGIN URL, still URL-encoded.
 */
SharedPreferences.Editor editor;

String basepath="";
/**
 * Keeps the content exactly as received, before the tablet or phone rewrite, because Strings are
 * immutable; onPageStarted reloads this version when the view navigates to about:blank.
 */
String basecontenuto="";

/**
 * Replaced by login with a fresh manager; onActivityResult always forwards to whichever one is
 * current, so the login callback receives its result.
 */
private CallbackManager callbackManager;
private LoginManager manager;
ShareDialog shareDialog;

/**
 * Value passed to the page's startGioco; idLiteral turns it into a JavaScript literal.
 */
String id;
//indica se la pagina e' stata aperta da una condivisione su Facebook

boolean sharedFromFB=false;

/**
 * Request code for child Web pages started by parse; onActivityResult reacts only to this code.
 */
public static final int INTENTCODE=1;

boolean mExternalStorageAvailable = false;
boolean mExternalStorageWriteable = false;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  
  // The editor is created once and reused by every SAVELOGIN and DELETELOGIN link.
  settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
  editor = settings.edit();

  
  FacebookSdk.sdkInitialize(getApplicationContext());
  FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
  FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
  FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);

  FacebookSdk.setApplicationId(getString(R.string.app_id));
  
 
  
  callbackManager = CallbackManager.Factory.create();
  shareDialog = new ShareDialog(Web.this);
 //FULLSCREEN
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
  
  //Eseguo il custom get dell'extra 
  Bundle extras = getIntent().getExtras();
  
  String orientation=null;
  try{
        // A missing extra makes equalsIgnoreCase throw, which the catch turns into null; any value
        // other than landscape or portrait also ends as null, and null means the device default
        // chosen below.
        orientation=extras.getString("orientation");
        if(orientation.equalsIgnoreCase("landscape")){
        	orientation="landscape";
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(orientation.equalsIgnoreCase("portrait")){
        	orientation="portrait";
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
        	orientation=null;
        }
 }catch(Exception e){
	 orientation=null;
 }
  
//  Ottengo l'identificatore per l'azione :: SHARED on FaceBook
  
  if (extras.containsKey("id")){
	  id=extras.getString("id");
  }
  
//azione nel caso in cui fase Share from Facebook
  
  if (extras.containsKey("sharedFromFB")){
	  sharedFromFB=extras.getBoolean("sharedFromFB");
  }
  
  // With no explicit orientation, tablets are locked to landscape and phones to portrait.
  if(Utils.isTablet(getApplicationContext())){
    	  tipo_device="tablet";
    	  if(orientation==null)
    		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }else{
	  tipo_device="phone";
	  if(orientation==null)
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
  
 Log.i("ORIENTATION", " "+orientation);
 
 setContentView(R.layout.web);

 
 String contenuto="";
 try{
 	contenuto=extras.getString("contenuto");
 	basepath=extras.getString("basepath");
 	basecontenuto=contenuto;
 	if(tipo_device.equals("tablet")){
 		//sostituisce l'ultimo tag video con un link alla sigla
 		if(contenuto.indexOf("<video")>0 && contenuto.indexOf("</video>")>0){
 			String inizio=contenuto.substring(0,contenuto.lastIndexOf("<video"));
 			// Adding 8, the length of "</video>", skips the closing tag; for "a<video x></video>b"
 			// inizio is "a" and fine is "b", so everything from the last opening tag to the last
 			// closing tag is replaced by the link below.
 			String fine  =contenuto.substring(contenuto.lastIndexOf("</video>")+8,contenuto.length());

 			 String sigla="<a name='modal' href='sigla/media/sigla.mp4'><div><img src='sigla/media/sigla.png' class='videob'/></div><br/>Clicca sull' immagine per visualizzare il video</a>"; 	 				
 			 	
 			 	contenuto=inizio+sigla+fine;
 		} 
 	}else{
 		// Only content containing both "playHTML5(" and "play(" has its audio element creation
 		// switched to a video element.
 		if(contenuto.indexOf("playHTML5(")>0){
 			if(contenuto.indexOf("play(")>0){
 				contenuto=contenuto.replace("document.createElement('audio');","document.createElement('video');");
 			}
 		}
 	}

 	
 }catch(Exception e){
 	e.printStackTrace();
 }
 
 
 
 webview = findViewById(R.id.webView1);
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
  WebView.setWebContentsDebuggingEnabled(true);
 }
 webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

 webview.setWebChromeClient(new MyWebChromeClient());
 // Every URL the page navigates to passes through this client, which dispatches on the URL text
 // and always returns true, so the WebView never follows a link on its own; ordinary links are
 // loaded explicitly with view.loadUrl.
 webview.setWebViewClient(new WebViewClient() {
	 //evita di gestire due volte di seguito lo stesso url
	 String currenturl="";
	 @SuppressWarnings("deprecation")
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 @Override
         public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        	 
			// The same URL arriving twice in a row is handled only once: for A, A, A the first is
			// handled, the second just resets currenturl, and the third is handled again.
			if (currenturl != null && currenturl.equals(url)) {
				currenturl = "";
			} else {
				currenturl = url;

        		 if(url.indexOf("http://")<0){
 
        			 if(url.startsWith("mailto:")){
	 				
        				 String[] data_email=url.split(":");
	 				
        				 Intent emailIntent = new Intent(Intent.ACTION_SEND);
        				 emailIntent.setType("text/plain");
        				 emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {data_email[1]});
        				 Log.v("NOTICE", "Sending Email to: " + data_email[1]);

        				 startActivity(emailIntent);

        			 }else if(url.endsWith("EXIT")){
	 				
        				 finish();
	 				
        			 }else if(url.endsWith("BACK")){
	 				
        				 finish();
	 				
        			 } else if (url.endsWith("HOME")) {
	 				
        				 Log.d("dsa", "dsa");

        				 Log.d("dsa", String.valueOf(webview.canGoBack()));

        				 finish();

        			 }else  if(url.contains("SAVELOGIN")) {
	 				
        				 // A URL such as "...SAVELOGIN?data=x%20y&file=f" yields data "x%20y" and
        				 // file "f"; data is stored still encoded, and the decoded text is only
        				 // logged, because callLogin decodes when sending it to the page.
        				 String[] urlCutted=url.split("data=");
        				 String[] splitS=urlCutted[1].split("&file=");
        				 String data=splitS[0];
        				 String file=splitS[1];
        				 String res="";
        				 try {
        					 res= URLDecoder.decode(data,"UTF-8");
        					 Log.d("RES SAVELOGIN",res);

        				 } catch (UnsupportedEncodingException e) {
        					 e.printStackTrace();
        				 }
        				 editor.putString("user", data);
        				 editor.commit();
        				 editor.apply();
	 				
        			 }else if(url.contains("DELETELOGIN")) {

        				 Log.d("DELETE LOGIN","DELETE LOGIN");

        				 editor.putString("user",null);
        				 editor.remove("user");
        				 editor.commit();
        				 // Passing null makes Gson produce the text null, so the page receives
        				 // loginData(JSON.stringify(null)) to clear its login.
        				 callLogin(null,view);
	 				
        			 }else  if(url.contains("READLOGIN")) {
	 				
        				 Log.d("URL",url);
        				 // An empty default means a user who never logged in is sent an empty JSON
        				 // string.
        				 String user=settings.getString("user", "");

        				 callLogin(user,view);
	 				
        			 }
        			 else if(url.contains("FACEBOOK")) {
	 				
        				 Log.d("URL",url);
        				 // Everything after "link=" is the URL-encoded link; it is decoded before
        				 // the Facebook login, whose success shares it.
        				 String[] splitS=url.split("link=");

        				 if(splitS!=null){
        					 String link=splitS[1];
        					 if(link!=null && !link.equals("")){
        						 try {
        							 String res= URLDecoder.decode(link,"UTF-8");
        							 Log.d("RES",res);
        							 login(res);
        						 } catch (UnsupportedEncodingException e) {
        							 e.printStackTrace();
        						 }
        					 }
        				 }
        			 }
	 				
        			 else if (url.endsWith("xml")){
	 				
        				 parse(url);
	 				
        			 }else if (url.endsWith("mp4")){
        				 String path=url.substring(8);
        				 Intent i = new Intent(getApplicationContext(), Video.class);

        				 i.putExtra("type", "file");
        				 i.putExtra("path", path);
        				 startActivity(i);
        		 }else if(url.endsWith("mp3")){
        			 try{
        				 Intent i= new Intent(Intent.ACTION_VIEW);
        				 i.setDataAndType(Uri.parse(url), "audio/mp3");
        				 startActivity(i);
        			 }catch(Exception e){
        				 e.printStackTrace();
        			 }
        		 } else {
	 				
        			 try{
        				 view.loadUrl(url);
        			 }catch(Exception e){ 
        				 e.printStackTrace();
        			 }
        		 }
        	 }else {
	 		 // Remote MP4 files play in the in-app Video activity with type "url"; every other
	 		 // remote link is handed to whatever external app handles it.
	 		 if (url.endsWith("mp4")){
				
				 Intent i = new Intent(getApplicationContext(), Video.class);
				
				 i.putExtra("type", "url");
				 i.putExtra("path", url);
				 startActivity(i);
				
			 }else {
        				 try{
        					 Intent i= new Intent(Intent.ACTION_VIEW);
        					 i.setData(Uri.parse(url));
        					 startActivity(i);
        				 }catch(Exception e){
        					 e.printStackTrace();
        				 }        			 
       		 }
        	 }
	 } 
	 	return true;
          
         }

       
         
         @SuppressWarnings("deprecation")
		 @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         }
     
         @Override
         public void onLoadResource(WebView view, String url){
        	 Log.i("onLoadResource", url);
         }
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
              Log.i("ATTENZIONE", url);
 
        	 //le pagine XML locali vengono aperte tramite il parser
        	 if(url.startsWith("file://") && url.endsWith("xml")){
        		 Log.i("MODIFICA", url);
		 		 view.stopLoading();
		 		 if(view.canGoBack())
		 			 view.goBack();
		 		 parse(url);
		 	 }else{
		 		if (url.equalsIgnoreCase("about:blank") ){
		 			view.loadDataWithBaseURL(basepath, basecontenuto, "text/html", "utf-8", null);
		 		}

		 	 }
       
          }
         
         @Override 
         public void onPageFinished(WebView view, String url) { 
             super.onPageFinished(view, url); 

             // Runs after every page load, so the exit button is hidden and the login data
             // reinjected on each navigation, not just the first.
             view.loadUrl("javascript:hideExitButton()");

             String user=settings.getString("user", "");

         	 callLogin(user,view);
         	 
         	if(id!=null && !id.equals("")){
        			 // The one-second delay is left to the page's setTimeout; the trailing
        			 // argument passes sharedFromFB as a bare true or false.
        			 webview.loadUrl("javascript:setTimeout(function(){ startGioco("+idLiteral()+",'','false',"+sharedFromFB+"); }, 1000)");
        		 }

         }
         
         @Override
		public void onReceivedClientCertRequest(WebView view,
				ClientCertRequest request) {
			super.onReceivedClientCertRequest(view, request);
		}
        
 });

 // This local shadows the preferences field from here on; the client callbacks above were declared
 // earlier and still read the field.
 WebSettings settings = webview.getSettings();
 settings.setJavaScriptEnabled(true);
 settings.setJavaScriptCanOpenWindowsAutomatically(true);
 settings.setSupportMultipleWindows(true);
 settings.setDomStorageEnabled(true);
 settings.setDatabaseEnabled(true);
 // Points the WebView database under the app's data directory, the parent of the files directory.
 settings.setDatabasePath(getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/");
 Log.i("URLPATH",getApplicationContext().getCacheDir().getAbsolutePath() + "/");
 // Relative URLs in the content resolve against basepath, the directory of the XML file it came
 // from.
 webview.loadDataWithBaseURL(basepath, contenuto, "text/html", "utf-8", null);
}

@Override
protected void onStart() {
  super.onStart();
}
@Override
protected void onResume() {
  super.onResume();
  Log.d("RESUME", "WEB");
  // Coming back to this screen either restarts startGioco with the id or asks the page to reload
  // its giocate through reloadGiocate.
  if(id!=null && !id.equals("")){
      webview.loadUrl("javascript:setTimeout(function(){ startGioco("+idLiteral()+",'','false',"+sharedFromFB+"); }, 1000)");
  }else{
	  webview.loadUrl("javascript:reloadGiocate()");
  }
 }

 /**
  * Produces text that is safe to place straight into JavaScript: " 42 " becomes 42, while "abc",
  * or a number too large for a long, becomes the quoted string "abc" via Gson.
  */
 private String idLiteral(){
  try{
	  return String.valueOf(Long.parseLong(id.trim()));
  }catch(NumberFormatException e){
	  return new Gson().toJson(id);
  }
 }

 @SuppressWarnings("deprecation")
public void parse(String url){
 
 try {
  FileInputStream fis=new FileInputStream(new File(url.substring(8)));
  PaginaParser pp=new PaginaParser();
  pp.parseXml(fis);
  Rivista irivista=new Rivista();
  UserInterface userinterface=irivista.ottieniUI(pp.getParsedDataUserInterface(),tipo_device);
 
   // Only HTML5 pages open anything; other page types are parsed and then ignored.
   if(pp.getTipo()==Pagina.HTML5){
  	    
  	    String contenuto=irivista.ottieniHTML(pp.getParsedDatahtml5(),tipo_device);
                
   	    Intent i = new Intent(getApplicationContext(), Web.class);
   	 		
		    i.putExtra("contenuto", contenuto);
		    int lastindex=url.lastIndexOf("/");
		    String newbaseurl=url.substring(0, lastindex+1);
		    Log.i("ibazar", "newbaseurl  "+newbaseurl);
		    i.putExtra("basepath", newbaseurl);
		    i.putExtra("currenturl", url);
		    if(userinterface!=null)
		    	i.putExtra("orientation", userinterface.getOrientation());
		    // Started for a result so that returning from the child triggers onActivityResult and
		    // the welcome page is parsed again.
		    startActivityForResult(i, INTENTCODE);
			
   	    
	 }
   //se e' true chiudi la pagina della guida e visualizza il contenuto della precedente;
   if(removefromhistory )finish();
   
   
   
 } catch (FileNotFoundException e) {
   e.printStackTrace();
 }
}



/**
 * Shows JavaScript alerts as native dialogs and lets the page's web database grow when it runs out
 * of space.
 */
final class MyWebChromeClient extends WebChromeClient {
  @Override
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
  {
    Log.d("xxx",message);
    new AlertDialog.Builder(view.getContext())
    .setMessage(message)
    .setCancelable(true)
    .show();

    // Confirming at once lets the page's script continue without waiting for the dialog to be
    // dismissed.
    result.confirm();
    return true;
  }

@Override
public void onExceededDatabaseQuota(String url, String databaseIdentifier,
		long quota, long estimatedDatabaseSize, long totalQuota,
		WebStorage.QuotaUpdater quotaUpdater) {
	
	super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
			estimatedDatabaseSize, totalQuota, quotaUpdater);
	// Grants double the total quota, so 5 MB becomes 10 MB, each time the limit is exceeded.
	quotaUpdater.updateQuota(totalQuota*2);
}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Facebook login results arrive here and must be forwarded, or the callback registered in
    // login never runs.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    if(requestCode==INTENTCODE){
        String location=checkandcreateFileDir().getAbsolutePath();
        String localfile="zerovero/";
        String path=location+"/"+localfile+"/welcome.xml";
        parse("file:///"+path);
    }
}

private void login(final String s_link){
	// A fresh manager per login keeps earlier callbacks from firing; the callback is registered
	// right after the login request starts and before its result reaches onActivityResult.
	callbackManager = CallbackManager.Factory.create();
	List<String> permissionNeeds = Arrays.asList("publish_actions");
	
	manager=LoginManager.getInstance();
	manager.logInWithPublishPermissions(Web.this, permissionNeeds);
	
	manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	    @Override
	    public void onSuccess(LoginResult loginResult) {
	    	publishLink(s_link);
	    	
	    	System.out.println("LOGIN");
	    }

	    @Override
	    public void onCancel() {
	    	System.out.println("onCancel");
	    }

	    @Override
	    public void onError(FacebookException exception) {
	    	System.out.println("onError");
	    }
	});
}

private void publishLink(String link){
	// Nothing is shown unless the share dialog can display link content; when it can, both the
	// share dialog and the message dialog are opened with the same link.
	if (ShareDialog.canShow(ShareLinkContent.class)) {
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
		    .setContentTitle("Zero Vero")
		    .setContentUrl(Uri.parse(link))
		    .build();

		shareDialog.show(linkContent);
		MessageDialog.show(Web.this,linkContent);
	}
}

/**
 * Decodes the stored URL-encoded login and passes it to the page's loginData as a JSON literal: an
 * empty string becomes loginData(JSON.stringify("")), and null becomes JSON.stringify(null).
 */
private void callLogin(String user, WebView view){
	Gson gson=new Gson();
    String res=null;
    if(user!=null){
  	  try {
			res=URLDecoder.decode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        }
    
    	String datatoLoad=gson.toJson(res);
        Log.d("CARLA - B", datatoLoad);
        if(datatoLoad!=null && !datatoLoad.equals("")){
        	view.loadUrl("javascript:loginData(JSON.stringify("+datatoLoad+"))");
        }else{
        	view.loadUrl("javascript:loginData(JSON.stringify(''))");
        }
}

public void checkExternalStorage() 
{
    String state = Environment.getExternalStorageState();

    // Mounted means readable and writable, mounted read-only means readable only, and any other
    // state clears both flags.
    if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } 
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } 
    else 
        {
            // we can neither read nor write
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
}

private File checkandcreateFileDir(){
	File FILESDIR = null;
    try{
          	
        // This flag is set only by checkExternalStorage; while it is false the app's internal
        // files directory is used.
        if(mExternalStorageWriteable){
        	File ambienteFOLDER=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/");
        	if(!ambienteFOLDER.exists()){
        		ambienteFOLDER.mkdir();
        	}
        	
        	
        	
      	          	
  		  // Each level is created on its own with mkdir, parent first, since mkdir does not create
  		  // missing parents: data, then the package folder, then files.
  		  File DATADIR = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/");
        
  	       if(!DATADIR.exists()){
  	         DATADIR.mkdir();
  	       }
  	       
  	        File ANDROIDDIR = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+this.getPackageName()+"/");
  	        
  	       if(!ANDROIDDIR.exists()){
  	    	   ANDROIDDIR.mkdir();
  	       }
  	       
  	        FILESDIR = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+this.getPackageName()+"/files/");
  			
  	       if(!FILESDIR.exists()){
  	         FILESDIR.mkdir();
  	       }
  	       
  		
        }else{
        
	        File appDir = getApplicationContext().getFilesDir();
	        FILESDIR = new File(appDir.getAbsolutePath() + "/");
        }
    
	}catch(Exception e){
		e.printStackTrace();
		Log.i("ERRORE",e.toString());
	}
	Log.i("DIRECTORY",FILESDIR.getAbsolutePath());
	return FILESDIR;
}

}
