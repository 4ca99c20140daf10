/*
 * Locator exception raised when the service configuration file, an entry or its helper class
 * cannot be loaded or used.
 */
package es.calteto.sawa.support.locator;

/**
 * Excepcion para indicar problemas en la configuracion de un servicio.
 */
class BadServiceConfiguration extends ServiceLocatorException {
    
    public BadServiceConfiguration(String message) {
        super(message);
    }
    
    public BadServiceConfiguration(String message, Throwable rootCause) {
        super(message, rootCause);
    }
    
}
