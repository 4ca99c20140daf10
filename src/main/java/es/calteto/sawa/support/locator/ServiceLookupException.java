/*
 * Locator exception raised when a configured helper fails to obtain a service; it wraps the
 * reflection error as cause.
 */
package es.calteto.sawa.support.locator;

/**
 * Excepcion producida si se tienen problemas al buscar un servicio.
 */
class ServiceLookupException extends ServiceLocatorException {
    
    public ServiceLookupException(String message) {
        super(message);
    }
    
    public ServiceLookupException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
    
}
