/*
 * Holds one service's name, the helper that obtains it, and optional properties parsed from its
 * configuration entry.
 */
package es.calteto.sawa.support.locator;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementacion por defecto de informacion de configuracion de un servicio.
 * ServiceHelper, serviceName y propiedades del servicio.
 */
public class DefaultServiceConfiguration implements ServiceConfiguration {

    private String serviceName = null;
    
    private ServiceHelper serviceHelper = null;

    /**
     * Stays null until the first addProperty, so getProperties returns null for entries without
     * properties; the helpers test for that.
     */
    private HashMap properties = null;
    
    public DefaultServiceConfiguration(String serviceName, ServiceHelper serviceHelper) {
        this.serviceName = serviceName;
        this.serviceHelper = serviceHelper;
    }

    public ServiceHelper getServiceHelper() {
        return this.serviceHelper;
    }
    
    public String getServiceName() {
        return this.serviceName;
    }

    public Map getProperties() {
        return this.properties;
    }
    
    /**
     * A later value for the same key replaces the earlier one.
     */
    public void addProperty(Object key, Object value) {
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        this.properties.put(key, value);
    }
    
}
