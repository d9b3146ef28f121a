/*
 * Tests Utils hashing, URL checks and tablet detection under Robolectric. The URL checks first run
 * with no server, expecting false, and then against a ServerBundle on port 80 serving
 * stubs/bundle. The server is stopped in a finally block, so a failed check still frees the port
 * for later tests.
 */
package ch.rsi.mobile.zerovero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import irivista.ServerBundle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void md5EGetMD5() throws Exception {
		// md5 and getMD5 must give the same lowercase hex for the same non-ASCII text.
		assertEquals("7d97820597ed04988c03bb14dcada6a6", Utils.md5("perché così"));
		assertEquals("7d97820597ed04988c03bb14dcada6a6", Utils.getMD5("perché così"));
		assertEquals("06d3dc3eed9cc08269ed87c1913adc1a", Utils.getMD5("giocata 55"));
	}

	@Test
	public void controlloDegliUrlSulServer() throws Exception {
		String pagina = "http://irivista.example/zeroverotest.html", mancante = "http://irivista.example/manca.html";
		// No server is listening yet, so the check must return false rather than throw.
		assertFalse(Utils.checkIfURLExists(pagina, 2));

		ServerBundle server = ServerBundle.avvia(new File("stubs/bundle"));
		try {
			assertTrue(Utils.checkIfURLExists(pagina, 2));
			assertFalse(Utils.checkIfURLExists(mancante, 2));
			assertTrue(Utils.checkUrlConn(pagina));
			assertFalse(Utils.checkUrlConn(mancante));
		} finally {
			server.ferma();
		}
	}

	@Test
	public void isTabletPerLoSchermo() {
		assertFalse(Utils.isTablet(RuntimeEnvironment.getApplication()));
		// The large qualifier changes the configuration for the rest of this test, so the same
		// application context now counts as a tablet.
		RuntimeEnvironment.setQualifiers("large");
		assertTrue(Utils.isTablet(RuntimeEnvironment.getApplication()));
	}
}
