/*
 * Compresses and decompresses whole byte arrays in memory with GZIP, so passing the output of
 * comprimir to descomprimir gives back the original bytes; both methods hold all of the data in
 * memory.
 */
package es.calteto.sawa.support.compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresion y descompresion GZIP de arrays de bytes.
 */
public class Compresor {

	public static byte[] comprimir(byte[] datos) throws IOException {
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(salida);
		gzip.write(datos);
		// Closing the GZIP stream flushes the pending deflate data and writes the trailer, so
		// reading salida before this call would give a truncated stream that cannot be
		// decompressed.
		gzip.close();
		return salida.toByteArray();
	}

	public static byte[] descomprimir(byte[] datos) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(datos));
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int leidos;
		// read returns -1 at the end of the GZIP stream, and each pass copies only the leidos
		// bytes actually filled, so a final partial buffer adds no stale bytes.
		while ((leidos = gzip.read(buffer)) != -1) {
			salida.write(buffer, 0, leidos);
		}
		gzip.close();
		return salida.toByteArray();
	}
}
