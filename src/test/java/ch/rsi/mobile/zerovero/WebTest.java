/*
 * Robolectric tests of the Web activity. Before each test a bundle is served with three entries: a
 * welcome.xml holding separate smartphone and tablet content plus a landscape ui element,
 * altra.xml, and media/v.mp4. The app is then launched and its Web opened through StartApp, so
 * chiamate starts with only the setup's JavaScript calls. The tests feed URLs to Web's
 * WebViewClient as the page would, then check the intents Web starts, the recorded calls and the
 * Video activity. fermaServer frees port 80 after each test.
 */
package ch.rsi.mobile.zerovero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.facebook.login.LoginManager;

import irivista.ServerBundle;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.WebViewRegistrata.class)
public class WebTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	ServerBundle server;
	Web web;
	WebViewClient client;
	/**
	 * This is the same list object as the shadow's static field, so it sees every call recorded
	 * later, including those from setup.
	 */
	List<String> chiamate = StartApp.WebViewRegistrata.chiamate;

	@Before
	public void apriWelcome() throws Exception {
		BundleProva.scrivi(cartella.getRoot(),
				"welcome.xml", BundleProva.pagina(
						"<content target='smartphone'><![CDATA[<p>telefono</p><script>function playHTML5(){ var a=document.createElement('audio'); play(a); }</script>]]></content>"
						+ "<content target='tablet'><![CDATA[<p>tablet</p><video src='a.mp4'></video><p>fine</p>]]></content>"
						+ "<ui><element target='smartphone'><orientation>landscape</orientation></element></ui>"),
				"altra.xml", BundleProva.pagina("<content target='smartphone tablet'><![CDATA[<p>altra</p>]]></content>"),
				"media/v.mp4", "video");
		// The server must be up before avviaApp, because the app downloads and installs the bundle
		// during start-up.
		server = ServerBundle.avvia(cartella.getRoot());
		web = StartApp.apriWeb(StartApp.avviaApp(null));
		client = shadowOf(web.webview).getWebViewClient();
	}

	@After
	public void fermaServer() {
		server.ferma();
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been recorded.
	 */
	private String ultimaChiamata() {
		return chiamate.get(chiamate.size() - 1);
	}

	@Test
	public void paginaSulTelefono() {
		String html = shadowOf(web.webview).getLastLoadDataWithBaseURL().data;
		// createElement('video') must appear even though the smartphone content only creates an
		// audio element.
		assertTrue(html, html.startsWith("<p>telefono</p>") && html.contains("document.createElement('video');"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		assertTrue(chiamate.contains("javascript:hideExitButton()"));
		// With no login saved, the page is sent an empty JSON string, unlike the null it gets
		// after DELETELOGIN.
		assertTrue(chiamate.contains("javascript:loginData(JSON.stringify(\"\"))"));

		web.onResume();
		// Returning to Web makes it ask the page to reload its giocate, as the last JavaScript
		// call.
		assertEquals("javascript:reloadGiocate()", ultimaChiamata());

		// The receiver does nothing; the test only checks whether the result was confirmed.
		JsResult risultato = new JsResult(r -> { });
		assertTrue(shadowOf(web.webview).getWebChromeClient().onJsAlert(web.webview, web.basepath, "Bravo!", risultato));
		assertEquals("Bravo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// getResult is true only after confirm, so Web's alert handling must have confirmed the
		// JsResult.
		assertTrue(risultato.getResult());
	}

	@Test
	@Config(qualifiers = "large")
	public void paginaSulTabletConLaSigla() {
		String html = shadowOf(web.webview).getLastLoadDataWithBaseURL().data;
		// The video tag is replaced by a link to the sigla video wrapped around its image and a
		// caption.
		assertEquals("<p>tablet</p><a name='modal' href='sigla/media/sigla.mp4'><div><img src='sigla/media/sigla.png' class='videob'/></div>"
				+ "<br/>Clicca sull' immagine per visualizzare il video</a><p>fine</p>", html);
		// The landscape element targets only smartphone, yet the tablet page is also expected in
		// landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
	}

	@Test
	public void linkDellaPagina() {
		ShadowActivity shadow = shadowOf(web);

		// A bundle page link starts a new Web for result, with that page's content in contenuto.
		client.shouldOverrideUrlLoading(web.webview, web.basepath + "altra.xml");
		ShadowActivity.IntentForResult altra = shadow.getNextStartedActivityForResult();
		assertEquals("<p>altra</p>", altra.intent.getStringExtra("contenuto"));
		// When the child Web returns RESULT_OK, this Web starts a fresh Web for result with its
		// own welcome content.
		shadow.receiveResult(altra.intent, Activity.RESULT_OK, null);
		assertTrue(shadow.getNextStartedActivityForResult().intent.getStringExtra("contenuto").startsWith("<p>telefono</p>"));

		// onPageStarted with a bundle xml URL takes the same path as a clicked link.
		client.onPageStarted(web.webview, web.basepath + "altra.xml", null);
		assertEquals("<p>altra</p>", shadow.getNextStartedActivityForResult().intent.getStringExtra("contenuto"));

		// A mailto link becomes an ACTION_SEND intent carrying the address in EXTRA_EMAIL.
		client.shouldOverrideUrlLoading(web.webview, "mailto:zerovero@rsi.ch");
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"zerovero@rsi.ch"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// An mp3 under basepath goes to an outside player with type audio/mp3, while other http
		// URLs open outside the app with ACTION_VIEW.
		client.shouldOverrideUrlLoading(web.webview, web.basepath + "audio.mp3");
		assertEquals("audio/mp3", shadow.getNextStartedActivity().getType());
		client.shouldOverrideUrlLoading(web.webview, "http://www.rsi.ch/");
		Intent esterno = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, esterno.getAction());
		assertEquals("http://www.rsi.ch/", esterno.getDataString());

		// Other files under basepath load in the same WebView, so the URL itself is the last
		// recorded call.
		client.shouldOverrideUrlLoading(web.webview, web.basepath + "pagina.html");
		assertEquals(web.basepath + "pagina.html", ultimaChiamata());
		Object prima = shadowOf(web.webview).getLastLoadDataWithBaseURL();
		// about:blank at page start makes Web load its data again, which gives a new
		// LoadDataWithBaseURL record.
		client.onPageStarted(web.webview, "about:blank", null);
		assertNotSame(prima, shadowOf(web.webview).getLastLoadDataWithBaseURL());

		assertFalse(web.isFinishing());
		// The EXIT URL under basepath finishes Web.
		client.shouldOverrideUrlLoading(web.webview, web.basepath + "EXIT");
		assertTrue(web.isFinishing());
	}

	@Test
	public void datiDiLoginPerLePagine() throws Exception {
		// SAVELOGIN stores the URL-decoded data, and READLOGIN passes it back to the page as a
		// JSON-quoted string through loginData.
		client.shouldOverrideUrlLoading(web.webview, "file:///SAVELOGIN?data=" + URLEncoder.encode("{\"nome\":\"Carla\"}", "UTF-8") + "&file=login");
		client.shouldOverrideUrlLoading(web.webview, "file:///READLOGIN");
		assertEquals("javascript:loginData(JSON.stringify(\"{\\\"nome\\\":\\\"Carla\\\"}\"))", ultimaChiamata());

		// After DELETELOGIN the page receives null rather than the empty string of a fresh start.
		client.shouldOverrideUrlLoading(web.webview, "file:///DELETELOGIN");
		assertEquals("javascript:loginData(JSON.stringify(null))", ultimaChiamata());
	}

	@Test
	public void videoLocaleCopiatoERiprodottoFinoAllaFine() throws Exception {
		// A video from the bundle starts the Video activity, which plays a copy of the file placed
		// in external storage under the same file name.
		client.shouldOverrideUrlLoading(web.webview, web.basepath + "media/v.mp4");
		Video video = Robolectric.buildActivity(Video.class, shadowOf(web).getNextStartedActivity()).setup().get();

		ShadowVideoView shadowVideo = shadowOf((VideoView) video.findViewById(R.id.videoView1));
		File copia = new File(Environment.getExternalStorageDirectory(), "v.mp4");
		assertEquals(copia.getAbsolutePath(), shadowVideo.getVideoPath());
		// The copy holds the served bytes, here the text video.
		assertEquals("video", new String(Files.readAllBytes(copia.toPath()), "UTF-8"));
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		// Web starts Video for a single playback, and the end of playback finishes Video.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoDaUrlTieneLaPosizione() {
		// A remote video is played from its URL, without a copy.
		client.shouldOverrideUrlLoading(web.webview, "http://irivista.example/v.mp4");
		ActivityController<Video> controller = Robolectric.buildActivity(Video.class, shadowOf(web).getNextStartedActivity()).setup();
		VideoView videoview = controller.get().findViewById(R.id.videoView1);
		assertEquals("http://irivista.example/v.mp4", shadowOf(videoview).getVideoURIString());
		videoview.seekTo(4000);

		// recreate destroys and rebuilds Video; the 4000 ms position must carry over to the new
		// VideoView.
		controller.recreate();
		assertEquals(4000, ((VideoView) controller.get().findViewById(R.id.videoView1)).getCurrentPosition());
	}

	@Test
	public void condivisioneFacebookDopoIlLogin() throws Exception {
		String link = "http://www.rsi.ch/zerovero?id=7";
		// FACEBOOK first starts a Facebook login for result; the link is shared only once that
		// login returns.
		client.shouldOverrideUrlLoading(web.webview, "file:///FACEBOOK?link=" + URLEncoder.encode(link, "UTF-8"));
		ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());

		// RESULT_OK goes through the registered login callback, and then the link is sent as
		// EXTRA_TEXT of an ACTION_SEND intent.
		shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, null);
		Intent condivisione = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, condivisione.getAction());
		assertEquals(link, condivisione.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookAnnullatoNonCondivide() throws Exception {
		client.shouldOverrideUrlLoading(web.webview, "file:///FACEBOOK?link=" + URLEncoder.encode("http://www.rsi.ch/", "UTF-8"));
		// A cancelled login must start no share intent.
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(web).getNextStartedActivity());
	}
}
