/*
 * Runs the app under Robolectric as the launcher or a shared link would, both for the other tests
 * and for a manual run (avvia) that prints what Web shows. avviaApp resolves and builds the
 * activity for the intent. It then pumps the main looper until that activity starts another one,
 * finishes, or 20 seconds pass. apriWeb builds Web from the returned intent and calls
 * onPageFinished by hand. WebViewRegistrata records every loadUrl in a static list that apriWeb
 * clears first, so any test class that reads the list must name this shadow in @Config.
 */
package ch.rsi.mobile.zerovero;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import irivista.ServerBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Avvio dell'app sotto Robolectric: serve un bundle con il server sostitutivo, lancia l'app come il
 * launcher di Android (o da un link condiviso, -Ddata=...), apre la Web che l'app ha avviato e stampa
 * cosa mostra. mvn -q test -Dtest=StartApp [-Dbundle=cartella] [-Ddata=zerovero://...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.WebViewRegistrata.class)
public class StartApp {

	@Test
	public void avvia() throws Exception {
		// The bundle property defaults to the stubs/bundle folder, resolved against the working
		// directory the tests run in.
		ServerBundle server = ServerBundle.avvia(new File(System.getProperty("bundle", "stubs/bundle")));
		try {
			Intent intent = avviaApp(System.getProperty("data"));
			assertNotNull("nessuna pagina aperta", intent);
			Web web = apriWeb(intent);
			ShadowWebView.LoadDataWithBaseURL pagina = shadowOf(web.webview).getLastLoadDataWithBaseURL();
			System.out.println("basepath: " + pagina.baseUrl);
			System.out.println("pagina: " + pagina.data);
			for (String js : WebViewRegistrata.chiamate)
				System.out.println("javascript: " + js);
		} finally {
			server.ferma();
		}
	}

	/** Lancia l'app come il launcher, o con un link condiviso; ritorna l'intent della Web che ha avviato, o null se si chiude senza. */
	static Intent avviaApp(String data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null data gives the launcher intent. Otherwise an ACTION_VIEW intent limited to this
		// package is built, so only the app's own handler of the link is picked.
		Intent intent = data == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setPackage(app.getPackageName());
		// resolveActivity gives null when nothing matches the intent, and then this line throws
		// NullPointerException.
		String attivita = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity attiva = Robolectric.buildActivity(Class.forName(attivita).asSubclass(Activity.class), intent).setup().get();
		long fine = System.currentTimeMillis() + 20000;
		while (true) {
			// isFinishing is read before the started activity is polled, so a Web started just
			// before the activity finished is still returned on this pass.
			boolean chiusa = attiva.isFinishing();
			Intent avviata = shadowOf(app).getNextStartedActivity();
			// Returns null when the activity finished without starting anything, or when the 20000
			// ms limit passed.
			if (avviata != null || chiusa || System.currentTimeMillis() > fine)
				return avviata;
			// Idling runs work that other threads posted to the main thread; the 20 ms sleep gives
			// those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Apre la Web come la avvia l'app; la pagina si carica e la Web fa le sue chiamate javascript. */
	static Web apriWeb(Intent intent) {
		WebViewRegistrata.chiamate.clear();
		Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
		// Robolectric's WebView loads no page, so onPageFinished is called here with basepath to
		// reach the point where Web makes its JavaScript calls.
		shadowOf(web.webview).getWebViewClient().onPageFinished(web.webview, web.basepath);
		return web;
	}

	/** La WebView di Robolectric, che tiene anche tutti gli url caricati (le chiamate javascript). */
	@Implements(WebView.class)
	public static class WebViewRegistrata extends ShadowWebView {

		/**
		 * Static, so it is shared by every test in the JVM; only apriWeb clears it.
		 */
		static final List<String> chiamate = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			chiamate.add(url);
			// Calling super keeps ShadowWebView's own record of the last URL loaded.
			super.loadUrl(url);
		}
	}
}
