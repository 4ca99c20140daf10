/*
 * Obtains a service from a locator class named by the serviceLocator property. It gets the locator
 * through a static instance() method, then calls the getter derived from the service name.
 */
package es.calteto.sawa.support.locator;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manejador por defecto de la propiedad de un servicio y obtencion del servicio
 * utilizando un objeto Locator desde un Jar.
 */
public class JarServiceLocatorHelper implements ServiceHelper {

    private static Logger logger = Logger.getLogger(JarServiceLocatorHelper.class);
    
    public Object getService(String serviceName, Map properties) {
        logger.debug("_I");
        
        Object service = null;
        
        // Without properties or a serviceLocator entry the result is null, and ServiceLocator does
        // not cache a null result.
        if (properties != null) {
            String serviceLocatorName = (String)properties.get("serviceLocator");

            logger.debug("serviceLocator = " + serviceLocatorName);
            
            if (serviceLocatorName != null) {
                service = getService(serviceName, serviceLocatorName);
            }
        }
        
        logger.debug("_F, " + service);
        
        return service;
    }

    /**
     * Obtiene el servicio utilizando el objeto Locator indicado.
     * El metodo para obtener el servicio del Locator se construye
     * a partir del nombre del servicio y se busca mediante reflection.
     */
    private Object getService(String serviceName, String serviceLocatorName) {
        Object service = null;
        
        try {
            Class locatorClass = Class.forName(serviceLocatorName);
            
            // Recupera el locator, utiliza siempre el metodo estatico instance()
            Method singletonMethod = locatorClass.getMethod("instance", null);
            // Invoked with a null target, so instance() must be static, public and take no
            // arguments.
            Object locator = singletonMethod.invoke(null, null);

            if (locator != null) {
                // Busca el metodo del servicio dentro del Locator
                String serviceMethodName = serviceName.length() == 1 ? serviceName.toUpperCase()
                                  : serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1);
                // The service name's first letter is upper-cased and prefixed with get: agenda
                // calls getAgenda, and x calls getX.
                Method serviceMethod = locatorClass.getMethod("get" + serviceMethodName, null);
                
                service = serviceMethod.invoke(locator, null);
            }
        }
        catch (Exception e) {
            // Any reflection failure, including an empty service name, is wrapped in
            // ServiceLookupException with the original exception as cause.
            logger.error("Error buscando el servicio", e);
            ServiceLookupException sle = new ServiceLookupException("Error buscando el servicio: " + serviceName);
            sle.initCause(e);
            throw sle;
        }
        
        return service;
    }
    
}
