/*
 * Writes a test bundle into a folder for ServerBundle to serve. It writes an info page that
 * carries VERSIONE and a zip URL, and a zero-vero zip built from name and text pairs. The tests
 * call scrivi before they start the server on the same folder, or again later to change what the
 * server serves.
 */
package ch.rsi.mobile.zerovero;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Un bundle di prova per il server sostitutivo: la pagina info e lo zip con le voci date (nome, testo). */
final class BundleProva {

	/**
	 * MainActivityTest parses this as dd/MM/yyyy HH:mm:ss and compares the result with the saved
	 * VERSION, so the value must keep that pattern.
	 */
	static final String VERSIONE = "01/08/2026 10:00:00";

	static void scrivi(File cartella, String... voci) throws IOException {
		Files.write(new File(cartella, "zeroverotest.html").toPath(), ("<bundle><title>Prova</title><version>" + VERSIONE
				+ "</version><zipfile>http://irivista.example/zerovero.zip</zipfile></bundle>").getBytes(UTF_8));
		// The zip is written as a real file, so ServerBundle serves it as it is and does not build
		// it from a folder; each call overwrites both files.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cartella, "zerovero.zip")))) {
			// voci alternates entry name and entry text, so an odd count throws
			// ArrayIndexOutOfBoundsException at voci[i + 1]; for example ("a.xml", "x") gives one
			// entry.
			for (int i = 0; i < voci.length; i += 2) {
				zip.putNextEntry(new ZipEntry(voci[i]));
				zip.write(voci[i + 1].getBytes(UTF_8));
			}
		}
	}

	/** Una pagina html5 come la legge PaginaParser. */
	static String pagina(String contenuti) {
		return "<pagina><mod type='html5'/>" + contenuti + "</pagina>";
	}
}
