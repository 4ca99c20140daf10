/*
 * Source of service configurations looked up by name. The locator asks it for the entry of each
 * service it has not cached.
 */
package es.calteto.sawa.support.locator;

/**
 * Cargador de la configuracion de servicios.
 * 
 * El ServiceLocator carga toda la configuracion de servicios a través de un ServiceConfigurationLoader,
 * este ServiceConfigurationLoader podria ser tambien un cache ser ir directamente a recuperar los datos.
 */
public interface ServiceConfigurationLoader {

    public ServiceConfiguration getServiceConfiguration(String className);
    
}
