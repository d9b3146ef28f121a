/*
 * Robolectric tests of app start-up. Before each test a fresh folder is filled through BundleProva
 * and served by ServerBundle, and after each test the server is stopped. Each test launches the
 * app through StartApp.avviaApp and then checks three things: the Web intent it returns, the files
 * unpacked under getFilesDir, and the VERSION long saved in the ZEROVERO preferences. The server
 * binds port 80, so fermaServer must run before another test starts one.
 */
package ch.rsi.mobile.zerovero;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import irivista.ServerBundle;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.WebViewRegistrata.class)
public class MainActivityTest {

	/**
	 * TemporaryFolder gives each test a new, empty root, so files from BundleProva never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	ServerBundle server;
	File files;

	@Before
	public void avviaServer() throws Exception {
		// welcome.xml is the page opened by a normal launch, and welcomeUC.xml is the page opened
		// from a shared link.
		BundleProva.scrivi(cartella.getRoot(),
				"zerovero/welcome.xml", BundleProva.pagina("<content target='smartphone'><![CDATA[<p>benvenuti</p>]]></content>"),
				"zerovero/welcomeUC.xml", BundleProva.pagina("<content target='smartphone'><![CDATA[<p>gioco</p>]]></content>"),
				"../x", "fuori");
		server = ServerBundle.avvia(cartella.getRoot());
		files = RuntimeEnvironment.getApplication().getFilesDir();
	}

	long versioneSalvata() {
		// Gives 0 while no version has been saved, that is, before the first successful install.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ZEROVERO", Context.MODE_PRIVATE).getLong("VERSION", 0);
	}

	@After
	public void fermaServer() {
		server.ferma();
	}

	@Test
	public void primoAvvioScaricaIlBundleEApreWelcome() throws Exception {
		Intent web = StartApp.avviaApp(null);

		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals("<p>benvenuti</p>", web.getStringExtra("contenuto"));
		assertTrue(new File(files, "zerovero/welcomeUC.xml").isFile());
		assertFalse(new File(files, "x").exists());
		// SimpleDateFormat uses the default time zone, so this gives the same epoch milliseconds
		// the app saves only if the app parses the version the same way.
		long versione = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(BundleProva.VERSIONE).getTime();
		assertEquals(versione, versioneSalvata());
	}

	@Test
	public void senzaNuovaVersioneOSenzaServerApreLaPaginaInstallata() throws Exception {
		StartApp.avviaApp(null);
		// Deleting the downloaded bundle shows whether the next start downloads again: with an
		// unchanged version it must not reappear.
		File scaricato = new File(files, "zerovero.bundle");
		assertTrue(scaricato.delete());

		assertEquals("<p>benvenuti</p>", StartApp.avviaApp(null).getStringExtra("contenuto"));
		assertFalse(scaricato.exists());

		// With the server gone, the installed page must still open from getFilesDir.
		server.ferma();
		assertEquals("<p>benvenuti</p>", StartApp.avviaApp(null).getStringExtra("contenuto"));
	}

	@Test
	public void senzaBundleAvvisaEScaricamentoFallitoTieneLaVersioneInstallata() throws Exception {
		// With no server and nothing installed, the start activity finishes without starting Web,
		// so avviaApp returns null and a bundle_mancante toast is expected.
		server.ferma();
		assertNull(StartApp.avviaApp(null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bundle_mancante), ShadowToast.getTextOfLatestToast());

		server = ServerBundle.avvia(cartella.getRoot());
		StartApp.avviaApp(null);
		long installata = versioneSalvata();
		File info = new File(cartella.getRoot(), "zeroverotest.html");
		// Moving the date one day ahead makes the info page announce a newer version. Deleting the
		// zip makes its download answer 404, because no folder of that name exists to build it
		// from. The app must keep the installed page and the old VERSION.
		Files.write(info.toPath(), new String(Files.readAllBytes(info.toPath()), UTF_8).replace("01/08/2026", "02/08/2026").getBytes(UTF_8));
		assertTrue(new File(cartella.getRoot(), "zerovero.zip").delete());

		assertEquals("<p>benvenuti</p>", StartApp.avviaApp(null).getStringExtra("contenuto"));
		assertEquals(installata, versioneSalvata());
	}

	@Test
	public void paginaSenzaModApreLaWebSenzaContenuto() throws Exception {
		// The served zip now holds a welcome.xml with no mod element; Web must still start, with
		// contenuto empty rather than missing.
		BundleProva.scrivi(cartella.getRoot(), "zerovero/welcome.xml", "<pagina><ui/></pagina>");

		assertEquals("", StartApp.avviaApp(null).getStringExtra("contenuto"));
	}

	@Test
	public void linkCondivisoApreWelcomeUCEAvviaIlGioco() throws Exception {
		// A shared link opens welcomeUC instead of welcome, and its sharedID and sharedFromFB
		// values come back in the startGioco call once apriWeb has fired onPageFinished.
		Intent web = StartApp.avviaApp("zerovero://gioco?sharedID=7&sharedFromFB=true");

		assertEquals("<p>gioco</p>", web.getStringExtra("contenuto"));
		StartApp.apriWeb(web);
		// chiamate records every loadUrl, so its last entry is the last JavaScript call Web made
		// after the page finished.
		String ultima = StartApp.WebViewRegistrata.chiamate.get(StartApp.WebViewRegistrata.chiamate.size() - 1);
		assertTrue(ultima, ultima.contains("startGioco(7,'','false',true)"));
	}
}
