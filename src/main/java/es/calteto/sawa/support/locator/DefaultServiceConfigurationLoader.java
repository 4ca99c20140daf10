/*
 * Reads service definitions from locator.properties on the classpath once, in the constructor, and
 * on request turns an entry into a DefaultServiceConfiguration. Each entry is a comma-separated
 * list: service name, helper class name, then key=value properties. The helper is created by
 * reflection through its public no-argument constructor. Parsed configurations are cached by the
 * looked-up name, so each entry is parsed and its helper created only once.
 */
package es.calteto.sawa.support.locator;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>Implementacion por defecto de un manejador de configuracion de servicios.
 * La configuracion se obtine de un fichero .properties situado en el Classpath.
 * </p>
 * <p>El fichero de configuracion se carga solo una vez y se utiliza un objeto Properties
 * para obtener las propiedades de servicios.</p>
 * <p>En las busquedas realizadas por nombre de servicio, se mantiene una cache con
 * la configuracion de los servicios obtenidos.</p> 
 */
public class DefaultServiceConfigurationLoader implements ServiceConfigurationLoader {
    
    private static Logger logger = Logger.getLogger(DefaultServiceConfigurationLoader.class);
    
    private static String PROPERTIES_FILE = "locator.properties";
    
    /**
     * Maps each requested name to its parsed configuration. Names with no entry are not cached and
     * are looked up again every time.
     */
    private Hashtable cache = null;
    
    private Properties mappings = null;
    
    public DefaultServiceConfigurationLoader() {
        this.cache = new Hashtable();
        
        try {
            this.mappings = new Properties();
            // A missing resource gives a null stream, so load or close fails and the catch below
            // reports it as a missing file.
            InputStream inputStream = DefaultServiceConfigurationLoader.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE);
            try {
                this.mappings.load(inputStream);
            } finally {
                inputStream.close();
            }
        }
        catch (Exception e) {
            logger.error("Error cargando el fichero de configuracion", e);
            BadServiceConfiguration bsce = new BadServiceConfiguration("No existe el fichero de configuracion de servicios " + PROPERTIES_FILE);
            bsce.initCause(e);
            // Construction fails as a whole, so no loader exists without its mappings.
            throw bsce;
        }
    }

    /**
     * Obtiene la configuracion de un servicio.
     * @param className Nombre del servicio a buscar
     * @return ServiceConfiguration Informacion de configuracion del servicio
     */
    public ServiceConfiguration getServiceConfiguration(String className) {
        logger.debug("_I");
        
        ServiceConfiguration config = null;
        // A null name returns null without touching the cache or the mappings.
        if (className != null) {
            config = (ServiceConfiguration) this.cache.get(className);
            if (config == null) {
                String entry = (String) this.mappings.get(className);
                
                logger.debug("Configuracion sin interpretar: " + entry);
                if (entry != null) {
                    config = this.parseEntry(entry);
                    this.cache.put(className, config);
                }
            }
            else {
                logger.debug("Configuracion en cache ...");
            }
        }
        
        logger.debug("_F, " + config);
        return config;
    }
    
    /**
     * Obtiene la informacion de configuracion del servicio a partir de
     * la entrada en el fichero .properties.
     * Todos los valores llevan 'trim()' para eliminar espacios.
     */
    private DefaultServiceConfiguration parseEntry(String entry) {
        DefaultServiceConfiguration config = null;
        
        if (entry != null) {
            // Example: the entry agenda, es.x.AgendaHelper, serviceLocator=es.x.Locator gives
            // service name agenda, that helper, and one property serviceLocator holding the
            // locator class. All values are trimmed.
            String[] values = entry.split(",");
            // An entry with no comma holds only a name and is rejected.
            if (values.length <= 1) {
                logger.error("La configuracion de servicio debe definir el nombre y la clase de ayuda: " + entry);
                throw new BadServiceConfiguration("La configuracion de servicio debe definir el nombre y la clase de ayuda: " + entry);
            }
    
            ServiceHelper helper = getServiceHelperInstance(values[1].trim());
            
            if (helper != null) {
                config = new DefaultServiceConfiguration(values[0].trim(), helper);
                
                String[] property = null;
                for (int i=2; i<values.length; i++) {
                    property = values[i].split("=");
                    // Properties without exactly one equals sign, such as a=b=c or a bare word,
                    // are skipped silently.
                    if (property.length == 2) {
                        config.addProperty(property[0].trim(), property[1].trim());
                    }
                }
            }
            else {
                // Reached when the class loads but its instance is not a ServiceHelper.
                throw new BadServiceConfiguration("La clase de ayuda no implementa ServiceHelper: " + entry);
            }
        }
        return config;
    }
    
    /**
     * Obtiene una instancia del ServiceHelper correspondiente al servicio.
     */
    private ServiceHelper getServiceHelperInstance(String className) {
        ServiceHelper helper = null;

        try {
            // A missing class, a missing public no-argument constructor or a failing constructor
            // all end in BadServiceConfiguration, with the original exception as cause.
            Class serviceHelperClass = Class.forName(className);
            Constructor constructor = serviceHelperClass.getConstructor(null);
            Object instance = constructor.newInstance(null);
            if (instance instanceof ServiceHelper) {
                helper = (ServiceHelper)instance;
            }
        }
        catch (Exception e) {
            logger.error("Error instanciando el objeto de ayuda", e);
            BadServiceConfiguration bsce = new BadServiceConfiguration("Error en la configuraci\u00f3n para el servicio: " + className);
            bsce.initCause(e);
            throw bsce;
        }
        
        return helper;
    }

}
