/*
 * Turns any object into a compact text string and back by chaining three steps: XStream XML,
 * compression by Compresor, then Base64. deserealize undoes serialize's steps in reverse order,
 * and both share one static XStream instance.
 */
package es.calteto.sawa.support.serializer;

import com.thoughtworks.xstream.XStream;

import es.calteto.sawa.support.compressor.Compresor;

import java.io.IOException;

import org.apache.axis.encoding.Base64;

public class XmlSerializer {
	
	public static String serialize(Object object) throws IOException  {		
		String cadenaSerializada=xstream.toXML(object);
		byte[] cadenaComprimida=Compresor.comprimir(cadenaSerializada.getBytes());
		return Base64.encode(cadenaComprimida);
	}
	
	public static Object deserealize(String cadenaCodificada) throws IOException  {
		byte[] cadenaDecodificada=Base64.decode(cadenaCodificada);
		byte[] cadenaDescomprimida=Compresor.descomprimir(cadenaDecodificada);
		// Decodes the bytes with the platform default charset, matching getBytes() in serialize,
		// so both ends need the same default.
		return xstream.fromXML(new String(cadenaDescomprimida));
	}
	
	private final static XStream xstream = new XStream();
}
