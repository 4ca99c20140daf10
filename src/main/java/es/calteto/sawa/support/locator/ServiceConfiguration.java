package es.calteto.sawa.support.locator;

import java.util.Map;

/**
 * Especificacion para la configuracion de los servicios.
 * 
 * Cada implementacion de este interface debe ofrecer todos los datos necesarios
 * para el accesos a un servicio.
 */
public interface ServiceConfiguration {
    
    /**
     * Obtiene la estrategia de obtencion del servicio.
     * 
     * @return ServiceHelper Estrategia de obtencion del servicio
     */
    public ServiceHelper getServiceHelper();
    
    /**
     * Obtiene el nombre del servicio relacionado con esta configuracion
     * 
     * @return String Nombre del servicio
     */
    public String getServiceName();
    
    /**
     * Obtiene un conjunto de propiedades del servicio.
     * 
     * @return Map Propiedades del servicio
     */
    public Map getProperties();
    
}
