/*
 * Obtains a web-service stub from a locator class named by the serviceLocator property. It builds
 * a new locator through the class's public no-argument constructor. When
 * importedServices.properties lists an endpoint address for the service, it sets that address,
 * then calls the getter derived from the service name. Every reflection or file failure becomes a
 * ServiceLookupException.
 */
package es.calteto.sawa.support.locator;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manejador por defecto de la propiedad de un servicio y obtencion del servicio
 * utilizando un ServiceLocator.
 * Adaptado para dar soporte a servicios web, para que se asignen las propiedades
 * al stub en el que se va a describir el servicio web.
 */
public class WSServiceLocatorHelper implements ServiceHelper {

    private static Logger logger = Logger.getLogger(WSServiceLocatorHelper.class);
    
    public Object getService(String serviceName, Map properties) {
        logger.debug("_I");
        
        Object service = null;
        
        // Missing properties, or a missing serviceLocator entry, yield null without loading the
        // locator class.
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
            
            // Recupera el locator
            Constructor constructor = locatorClass.getConstructor(null);
            // A new locator is built on every call, unlike the Jar helper's static instance().
            Object locator = constructor.newInstance(null);

            if (locator != null) {
                
                // Busca el metodo del servicio dentro del Locator
                String serviceMethodName = serviceName.length() == 1 ? serviceName.toUpperCase()
                                  : serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1);

                // Lee la direccion del endpoint del servicio desde el fichero de servicios importados
                String servicesFile = "importedServices.properties";
                // The file is read through the locator class's class loader on each call. If the
                // file is absent, the null stream makes load fail and the lookup ends in
                // ServiceLookupException.
                InputStream inputStream = locatorClass.getClassLoader().getResourceAsStream(servicesFile);
                Properties properties = new Properties();
                try {
                    properties.load(inputStream);
                } finally {
                    inputStream.close();
                }
                
                // The key is the service name plus Port. For agenda it reads agendaPort, and a
                // value there leads to setAgendaEndpointAddress(value) before getAgenda().
                String serviceEndPointAddress = (String)properties.get(serviceName+"Port");    
                System.out.println(serviceName +"EndPointAddress del fichero --> " + serviceEndPointAddress);
                
                // With no address, or an empty one, the setter is not called and the locator is
                // left as constructed.
                if (serviceEndPointAddress != null && serviceEndPointAddress.length() > 0) {
                    Method endPointAddressMethod = locatorClass.getMethod("set" + serviceMethodName+"EndpointAddress", new Class[]{String.class});
                    endPointAddressMethod.invoke(locator, new Object[]{serviceEndPointAddress});
                }
                
                Method serviceMethod = locatorClass.getMethod("get" + serviceMethodName, null);
                
                service = serviceMethod.invoke(locator, null);
            }
        }
        catch (Exception e) {
            logger.error("Error buscando el servicio", e);
            // Wraps every failure, including a missing setter or getter, with the original
            // exception as cause.
            ServiceLookupException sle = new ServiceLookupException("Error buscando el servicio: " + serviceName);
            sle.initCause(e);
            throw sle;
        }
        
        return service;
    }
    
}
