package ch.rsi.mobile.zerovero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import irivista.ServerBundle;

import java.io.File;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.WebViewRegistrata.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	ServerBundle server;
	File files;

	@Before
	public void avviaServer() throws Exception {
		BundleProva.scrivi(cartella.getRoot(),
				"zerovero/welcome.xml", BundleProva.pagina("<content target='smartphone'><![CDATA[<p>benvenuti</p>]]></content>"),
				"zerovero/welcomeUC.xml", BundleProva.pagina("<content target='smartphone'><![CDATA[<p>gioco</p>]]></content>"),
				"../x", "fuori");
		server = ServerBundle.avvia(cartella.getRoot());
		files = RuntimeEnvironment.getApplication().getFilesDir();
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
		long versione = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").parse(BundleProva.VERSIONE).getTime();
		assertEquals(versione, RuntimeEnvironment.getApplication().getSharedPreferences("ZEROVERO", Context.MODE_PRIVATE).getLong("VERSION", 0));
	}

	@Test
	public void senzaNuovaVersioneOSenzaServerApreLaPaginaInstallata() throws Exception {
		StartApp.avviaApp(null);
		File scaricato = new File(files, "zerovero.bundle");
		assertTrue(scaricato.delete());

		assertEquals("<p>benvenuti</p>", StartApp.avviaApp(null).getStringExtra("contenuto"));
		assertFalse(scaricato.exists());

		server.ferma();
		assertEquals("<p>benvenuti</p>", StartApp.avviaApp(null).getStringExtra("contenuto"));
	}

	@Test
	public void linkCondivisoApreWelcomeUCEAvviaIlGioco() throws Exception {
		Intent web = StartApp.avviaApp("zerovero://gioco?sharedID=7&sharedFromFB=true");

		assertEquals("<p>gioco</p>", web.getStringExtra("contenuto"));
		StartApp.apriWeb(web);
		String ultima = StartApp.WebViewRegistrata.chiamate.get(StartApp.WebViewRegistrata.chiamate.size() - 1);
		assertTrue(ultima, ultima.contains("startGioco(7,'','false',true)"));
	}
}
