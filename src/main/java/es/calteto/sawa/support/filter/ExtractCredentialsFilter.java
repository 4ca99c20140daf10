/*
 * Servlet filter that reads a serialized security context from a request header and can check its
 * username and password against an LDAP authenticator. It then places the context in the HTTP
 * session under a fixed attribute key before the rest of the chain runs. Spring must call
 * afterPropertiesSet after the setters, because that method checks the authenticator and turns the
 * checkCredentials text into the flag doFilter reads. A session opened here only to carry the
 * context is invalidated when the chain returns.
 */
package es.calteto.sawa.support.filter;

import es.calteto.sawa.support.security.util.ConstantesSeguridad;
import es.calteto.sawa.support.serializer.XmlSerializer;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.providers.ldap.LdapAuthenticator;
import org.acegisecurity.userdetails.UserDetails;
import org.acegisecurity.userdetails.ldap.LdapUserDetails;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Filtro para deserializar el contexto de seguridad, que puede enviarse en una cabecera HTTP.
 */

public class ExtractCredentialsFilter implements Filter, InitializingBean {
	private static final Logger log = Logger.getLogger( ExtractCredentialsFilter.class );
	
	public static final String ACEGI_SECURITY_CONTEXT_KEY = "ACEGI_SECURITY_CONTEXT";
	
	public static final String CREDENTIALS_TRUE = "true";
	public static final String CREDENTIALS_FALSE = "false";
	private LdapAuthenticator authenticator;
	/**
	 * Only the exact text true turns on verification; any other value, including a different case,
	 * turns it off.
	 */
	private String checkCredentials = CREDENTIALS_TRUE; 
	
	/**
	 * Read by doFilter. It stays false until afterPropertiesSet runs, so a filter used without
	 * that call never checks credentials.
	 */
	private boolean bcheckCredentials = false;
	
	public void destroy() {
	}

	public void afterPropertiesSet() throws Exception {
		// Throws IllegalArgumentException when no authenticator has been set.
		Assert.notNull(this.authenticator, "An authtenticator is required");
		if( CREDENTIALS_TRUE.equals(checkCredentials)){
			bcheckCredentials = true;
		}
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterchain) throws IOException, ServletException {
		Assert.isInstanceOf(HttpServletRequest.class, request, "ServletRequest must be an instance of HttpServletRequest");
		Assert.isInstanceOf(HttpServletResponse.class, response, "ServletResponse must be an instance of HttpServletResponse");
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		
		String ctxSerialize = httpRequest.getHeader(ConstantesSeguridad.CTX_SERIALIZE);
		
		boolean sesionCreada = false;
		HttpSession httpSession = null;
		
		// Without the header the request passes through untouched and no session is created.
		if( ctxSerialize != null ){
			log.debug("Iniciamos contexto de seguridad");
			SecurityContext ctx = (SecurityContext)XmlSerializer.deserealize(ctxSerialize);

			// Se comprueban las credenciales del contexto con el authenticator proporcionado.
			// La verificacion de credenciales es opcional
			if ( !bcheckCredentials || isValidCredentials(ctx)) {

				// Añadimos el contexto de seguridad a un sesión que se 
				// creara si es necesario unicamente para el acceso a este recurso.
				httpSession = httpRequest.getSession(false);
				// The lookup above returns null when there is no session. Only then is a session
				// created and flagged for invalidation, so an existing client session keeps the
				// context afterwards.
				if( httpSession == null ){
					httpSession = httpRequest.getSession();
					sesionCreada = true;
				}
				
				// Reached only when checking is off or authentication succeeded. A failed check
				// skips this step, and the request still goes on without a context.
				httpSession.setAttribute(ACEGI_SECURITY_CONTEXT_KEY, ctx);
			}
		}
		
		try {
			filterchain.doFilter(request,response);
		} finally {
			// The finally block invalidates the temporary session even when the chain throws.
			if( sesionCreada ){
				httpSession.invalidate();
			}
		}
	}
	
	private boolean isValidCredentials(SecurityContext ctx ){
		
		boolean correctCredentials = false;
		
		// The principal must be a UserDetails. Its password is passed to authenticate, and any
		// exception from that call propagates out of doFilter.
		UserDetails ud = (UserDetails)ctx.getAuthentication().getPrincipal();
		String usuario = ud.getUsername();
		String password = ud.getPassword();
		
		LdapUserDetails res = this.authenticator.authenticate(usuario, password);
		
		if( res != null ){
			correctCredentials =  true;
		}
		
		return correctCredentials;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public LdapAuthenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(LdapAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public String getCheckCredentials() {
		return checkCredentials;
	}

	public void setCheckCredentials(String checkCredentials) {
		this.checkCredentials = checkCredentials;
	}


}
