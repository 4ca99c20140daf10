package es.calteto.sawa.support.locator;

import java.util.Map;

/**
 * <p>Manejador de la obtencion de un servicio.
 * Utiliza las propiedades configuradas para obtener el servicio.
 * </p>
 */
public interface ServiceHelper {
    
    /**
     * Obtiene una instancia del servicio utilizando el mecanismo especificado.
     * 
     * @param serviceName Nombre del servicio solicitado
     * @param properties Propiedades para la resolucion del servicio
     * @return Instancia del servicio
     */
    public Object getService(String serviceName, Map properties);

}
