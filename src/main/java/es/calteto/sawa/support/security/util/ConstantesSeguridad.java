/*
 * Abstract constant holder for the security support code, never instantiated, whose one key is the
 * name for the serialized security context.
 */
package es.calteto.sawa.support.security.util;

public abstract class ConstantesSeguridad {
	/**
	 * Key del par nombre/valor del objeto Contexto de seguridad serializado
	 * */
	public static final String CTX_SERIALIZE = "CTX_SERIALIZE";

}
