/*
 * Stand-in for the bundle server (irivista.example), which can't be had here: serves on
 * 127.0.0.1 port 80 the files of a folder, such as the info page and the bundle zip that it names.
 * A zip that the folder lacks, where a folder stands under its name less ".zip", is made from that folder.
 */
package irivista;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerBundle {

	private final HttpServer server;
	private final File cartella;

	private ServerBundle(File cartella) throws IOException {
		this.cartella = cartella;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", this::rispondi);
		server.start();
	}

	public static ServerBundle avvia(File cartella) throws IOException {
		return new ServerBundle(cartella);
	}

	public void ferma() {
		server.stop(0);
	}

	private void rispondi(HttpExchange scambio) throws IOException {
		byte[] corpo = leggi(new File(cartella, scambio.getRequestURI().getPath()));
		boolean head = "HEAD".equals(scambio.getRequestMethod());
		if (corpo == null) {
			scambio.sendResponseHeaders(404, -1);
		} else {
			scambio.sendResponseHeaders(200, head ? -1 : corpo.length);
			if (!head)
				scambio.getResponseBody().write(corpo);
		}
		scambio.close();
	}

	private static byte[] leggi(File file) throws IOException {
		if (file.isFile())
			return Files.readAllBytes(file.toPath());
		File dir = new File(file.getPath().replaceAll("\\.zip$", ""));
		if (!file.getName().endsWith(".zip") || !dir.isDirectory())
			return null;
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> percorsi = Files.walk(dir.toPath())) {
			List<Path> files = percorsi.filter(Files::isRegularFile).collect(Collectors.toList());
			for (Path p : files) {
				out.putNextEntry(new ZipEntry(dir.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
		return zip.toByteArray();
	}
}
