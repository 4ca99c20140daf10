/*
 * Checks credential propagation end to end: an Axis client with HttpSerializeCredentialsSender
 * sends the thread's Acegi security context over HTTP to an embedded Jetty server. There,
 * ExtractCredentialsFilter runs before QuienServlet, which replies with the user it finds in the
 * session. An in-memory LDAP directory holding juan/secreto backs the filter's BindAuthenticator.
 * The servlet stores the CTX_SERIALIZE header and the session in static fields for the tests to
 * inspect after the call, and limpiar resets them after each test.
 */
package es.calteto.sawa.support.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.calteto.sawa.support.handler.HttpSerializeCredentialsSender;
import es.calteto.sawa.support.serializer.XmlSerializerTest;

import java.io.IOException;
import java.net.InetAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.ldap.DefaultInitialDirContextFactory;
import org.acegisecurity.providers.ldap.authenticator.BindAuthenticator;
import org.acegisecurity.userdetails.UserDetails;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Cliente Axis con el handler -> HTTP -> Jetty con el filtro -> servlet que lee la sesion.
 */
public class ExtractCredentialsFilterTest {

	/**
	 * Shared by all tests: started once before the class on a free port and shut down after the
	 * last test.
	 */
	private static InMemoryDirectoryServer ldap;

	/**
	 * Written by the servlet on a Jetty thread and read by the test once call.invoke returns; they
	 * are static so the static nested servlet can reach them.
	 */
	private static String cabecera;
	private static HttpSession sesion;

	/** Servicio de la prueba: responde en SOAP con el usuario que encuentra en la sesion. */
	public static class QuienServlet extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			cabecera = req.getHeader("CTX_SERIALIZE");
			// getSession(false) never creates a session, so null here means the filter did not
			// create one for this request.
			sesion = req.getSession(false);
			SecurityContext ctx = sesion == null ? null
					: (SecurityContext) sesion.getAttribute(ExtractCredentialsFilter.ACEGI_SECURITY_CONTEXT_KEY);
			// With no context in the session the reply is "sin contexto", the value the
			// unauthenticated test expects.
			String usuario = ctx == null ? "sin contexto" : ((UserDetails) ctx.getAuthentication().getPrincipal()).getUsername();
			resp.setContentType("text/xml; charset=utf-8");
			// This hand-built SOAP envelope lets the Axis client read the return element as the
			// string result of the call.
			resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<quienResponse><return>" + usuario + "</return></quienResponse></soapenv:Body></soapenv:Envelope>");
		}
	}

	@BeforeClass
	public static void arrancarLdap() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=sawa,dc=es");
		// Port 0 lets the system choose a free port, which autenticadorLdap later reads with
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=sawa,dc=es", "objectClass: domain", "dc: sawa");
		ldap.add("dn: ou=people,dc=sawa,dc=es", "objectClass: organizationalUnit", "ou: people");
		// A bind as juan succeeds only with this password, so contexts built with "otra" fail the
		// LDAP check.
		ldap.add("dn: uid=juan,ou=people,dc=sawa,dc=es", "objectClass: inetOrgPerson", "uid: juan", "cn: Juan",
				"sn: Garcia", "userPassword: secreto");
		ldap.startListening();
	}

	@AfterClass
	public static void pararLdap() {
		ldap.shutDown(true);
	}

	@After
	public void limpiar() {
		// Removes the context a test put on the thread so the next test starts unauthenticated.
		SecurityContextHolder.clearContext();
		cabecera = null;
		sesion = null;
	}

	private static BindAuthenticator autenticadorLdap() {
		BindAuthenticator authenticator = new BindAuthenticator(
				new DefaultInitialDirContextFactory("ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=sawa,dc=es"));
		// {0} is replaced by the user name, so juan binds as uid=juan,ou=people under the base
		// dc=sawa,dc=es given in the URL.
		authenticator.setUserDnPatterns(new String[] { "uid={0},ou=people" });
		return authenticator;
	}

	/**
	 * Configura el filtro como lo haria Spring (checkCredentials null: valor por defecto), lo pone
	 * delante del servlet y hace la llamada Axis.
	 */
	private static String llamar(String checkCredentials) throws Exception {
		ExtractCredentialsFilter filtro = new ExtractCredentialsFilter();
		filtro.setAuthenticator(autenticadorLdap());
		// When the setter is skipped the filter keeps its default, which
		// contrasenaErroneaNoLlegaAlServlet shows also rejects a wrong password.
		if (checkCredentials != null) {
			filtro.setCheckCredentials(checkCredentials);
		}
		// Must run after the setters; sinAuthenticatorNoArranca shows it throws
		// IllegalArgumentException when no authenticator was set.
		filtro.afterPropertiesSet();

		Server server = new Server();
		ServerConnector conector = new ServerConnector(server);
		conector.setHost("127.0.0.1");
		server.addConnector(conector);
		// SESSIONS turns on session support, which the filter needs to store the context in an
		// HttpSession for the servlet.
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.addFilter(new FilterHolder(filtro), "/*", EnumSet.of(DispatcherType.REQUEST));
		contexto.addServlet(new ServletHolder(new QuienServlet()), "/services/Quien");
		server.setHandler(contexto);
		server.start();
		try {
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress("http://127.0.0.1:" + conector.getLocalPort() + "/services/Quien");
			call.setOperationName(new QName("urn:sawa", "quien"));
			call.setReturnType(XMLType.XSD_STRING);
			// Installs the sender as the request handler, so the outgoing call carries the
			// thread's security context; no response handler is set.
			call.setClientHandlers(new HttpSerializeCredentialsSender(), null);
			return (String) call.invoke(new Object[0]);
		} finally {
			// Stopping in finally frees the port and server threads even when invoke throws an
			// AxisFault.
			server.stop();
		}
	}

	@Test
	public void contextoLlegaAlServletYLaSesionSeInvalida() throws Exception {
		SecurityContextHolder.setContext(XmlSerializerTest.contexto("juan", "secreto"));
		// After the servlet has returned juan, the session the filter created must already be
		// invalidated, so getAttribute on it throws IllegalStateException.
		assertEquals("juan", llamar("false"));
		try {
			sesion.getAttribute(ExtractCredentialsFilter.ACEGI_SECURITY_CONTEXT_KEY);
			fail("la sesion creada para la peticion sigue viva");
		} catch (IllegalStateException esperada) {
		}
	}

	@Test
	public void sinAutenticacionNoHayCabeceraNiContexto() throws Exception {
		// With no context on the thread, no header is sent and the filter creates no session.
		assertEquals("sin contexto", llamar("false"));
		assertNull(cabecera);
		assertNull(sesion);
	}

	@Test
	public void credencialesValidadasContraLdap() throws Exception {
		SecurityContextHolder.setContext(XmlSerializerTest.contexto("juan", "secreto"));
		assertEquals("juan", llamar("true"));
	}

	@Test
	public void contrasenaErroneaNoLlegaAlServlet() throws Exception {
		// Runs the wrong-password case twice: once with checkCredentials explicitly true and once
		// with null, which keeps the filter's default.
		String[] configuraciones = { "true", null };
		for (int i = 0; i < configuraciones.length; i++) {
			SecurityContextHolder.setContext(XmlSerializerTest.contexto("juan", "otra"));
			try {
				llamar(configuraciones[i]);
				fail("la llamada con contrasena erronea deberia fallar (checkCredentials=" + configuraciones[i] + ")");
			} catch (AxisFault fault) {
				// The filter rejects the request, and Axis reports the resulting HTTP 500 with
				// this fault string.
				assertEquals("(500)Server Error", fault.getFaultString());
			}
			// cabecera was reset by limpiar and stays null in both passes, which shows the servlet
			// never ran.
			assertNull(cabecera);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void sinAuthenticatorNoArranca() throws Exception {
		new ExtractCredentialsFilter().afterPropertiesSet();
	}
}
