package es.calteto.sawa.support.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Inteface de una clase helper que convierte y pinta
 * el contenido de un POJO en un texto en diversos formatos.
 * <p>
 * Cabe señalar que el método de conversión puede variar a lo largo
 * de la implementación.
 * <p> 
 * Su uso habitual es en procesos de logging y serialización del POJO
 * para su evaluación en un debugger de desarrollo.
 * 
 */
public interface PojoDescriptor {

	/**
	 * Describe el POJO recibido mediante una cadena de texto
	 * que se devuelve.
	 * En caso de error, devuelve un texto descriptivo del problema.
	 * 
	 * @param pojo POJO a convertir en cadena.
	 * 
	 * @return cadena conteniendo tanto estático como valor serializado 
	 * 		   con el formato de este convertidor.
	 */
	public String describe(Object pojo);

	/**
	 * Describe el POJO en la cadena de salida recibida como parámetro.
	 * Es altamente recomendable que su número de bytes sea suficiente.
	 * 
	 * @param pojo POJO a describir en el stream de salida recibido.
	 * @param out Recipiente de salida.
	 */
	public void describe(Object pojo, OutputStream out) throws IOException;

}
