/*
 * Process-wide singleton that returns service instances by name. A lookup first checks its own
 * cache. On a miss it asks the configuration loader for the service's configuration and lets that
 * configuration's helper create the instance, which is then cached under the trimmed name. The
 * loader can be replaced, which empties the cache, and reloadConfig swaps in a fresh singleton
 * that rereads the configuration.
 */
package es.calteto.sawa.support.locator;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Implementacion de un localizador de servicios.
 * Igual que el ServiceLocator de J2EE pero pensado para poder utilizar cualquier
 * tipo de servicios, como EJBs, objetos remotos (clases) y servicios web.
 * El objeto no puede ser serializado.
 */
public class ServiceLocator {
    
    private static Logger logger = Logger.getLogger(ServiceLocator.class);

    /**
     * Replaced by reloadConfig; callers holding the old instance keep using it and its cache.
     */
    private static ServiceLocator locator = null;
    
    private Hashtable cache = null;
    
    private ServiceConfigurationLoader configLoader = null;

    private ServiceLocator() {
        this.cache = new Hashtable();
        // The default loader reads its file here, so a configuration error surfaces from the first
        // getInstance call.
        this.configLoader = new DefaultServiceConfigurationLoader();
    }
    
    /**
     * Obtiene la instancia del locator.
     * @return ServiceLocator Instancia del Locator
     */
    public static synchronized ServiceLocator getInstance() {
        if (locator == null) {
            logger.debug("Creando singleton ...");
            locator = new ServiceLocator();
        }
        
        return locator;
    }

    /**
     * Obtiene una instancia del servicio pedido.
     * El metodo primero busca en la cache, si no lo encuentra busca el servicio
     * en la configuracion y lo obtiene utilizando el metodo configurado.
     * @param className Nombre del servicio a buscar.
     * @return Object Instancia del servicio
     */
    public Object getService(String className) {
        logger.debug("_I");
        
        Object service = null;
        
        // Trimming makes ' agenda ' and 'agenda' share one cache entry; a null or blank name
        // returns null.
        className = className == null ? null : className.trim();
        
        if (className != null && className.length() > 0) {
            service = this.cache.get(className);
            if (service == null) {
                service = this.findService(className);
                // Null results are not cached, so a missing service is searched for again on every
                // call.
                if (service != null) {
                    this.cache.put(className, service);
                }
            }
            else {
                logger.debug("Servicio en cache ...");
            }
        }
        
        logger.info("Retornando servicio para '" + className + "', " + service);
        
        logger.debug("_F, " + service);
        return service;
    }
    
    /**
     * Limpia la cache de servicios ya recuperados.
     */
    public void clearCache() {
        logger.debug("_I");
        
        this.cache.clear();
        
        logger.debug("_F");
    }
    
    /**
     * Sustituye el singleton por una nueva instancia, recargando la configuracion.
     */
    public void reloadConfig() {
        logger.debug("_I");
        
        // Only the static reference changes; this instance's cache and loader are untouched.
        locator = new ServiceLocator();
        
        logger.debug("_F");
    }
    
    /**
     * Busca un servicio por su nombre.
     * Primero carga la configuracion del servicio y luego utiliza la estrategia
     * asociada en la configuracion para obtener el servicio.
     */
    private Object findService(String className) {
        Object service = null;
        
        ServiceConfiguration config = this.configLoader.getServiceConfiguration(className);
        if (config != null) {
            ServiceHelper helper = config.getServiceHelper();
            // A null config or helper means null is returned; exceptions from the loader or the
            // helper propagate to getService.
            if (helper != null) {
                service = helper.getService(config.getServiceName(), config.getProperties());
            }
        }
        
        return service;
    }
    
    /**
     * Obtiene el configurador actual.
     * @return ServiceConfigurationLoader Objeto actual de configuracion
     */
    public ServiceConfigurationLoader getConfigLoader() {
        return this.configLoader;
    }
    
    /**
     * Actualiza el objeto de configuracion.
     * @param configLoader Objeto de configuracion a utilizar
     */
    public void setConfigLoader(ServiceConfigurationLoader configLoader) {
        logger.debug("_I");
        
        this.configLoader = configLoader;
        // Clearing avoids returning instances created under the previous loader's configuration.
        this.clearCache();
        
        logger.debug("_F");
    }

}
