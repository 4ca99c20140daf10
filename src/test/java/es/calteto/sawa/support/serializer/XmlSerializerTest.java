/*
 * Checks that XmlSerializer turns an Acegi security context into text and back while keeping the
 * user, password, authorities and authenticated state. contexto builds the kind of context Acegi
 * leaves after a login, and ExtractCredentialsFilterTest reuses it.
 */
package es.calteto.sawa.support.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.context.SecurityContextImpl;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.userdetails.User;
import org.acegisecurity.userdetails.UserDetails;
import org.junit.Test;

public class XmlSerializerTest {

	/** Contexto autenticado como el que deja Acegi tras el login. */
	public static SecurityContext contexto(String usuario, String password) {
		GrantedAuthority[] roles = { new GrantedAuthorityImpl("ROLE_USER"), new GrantedAuthorityImpl("ROLE_ADMIN") };
		// The four true flags make the account enabled, not expired, with credentials not expired
		// and not locked.
		User user = new User(usuario, password, true, true, true, true, roles);
		SecurityContextImpl ctx = new SecurityContextImpl();
		// The constructor that takes authorities marks the token as authenticated, which
		// isAuthenticated checks after the round trip.
		ctx.setAuthentication(new UsernamePasswordAuthenticationToken(user, password, roles));
		return ctx;
	}

	@Test
	public void contextoIdaYVuelta() throws Exception {
		String texto = XmlSerializer.serialize(contexto("juan", "secreto"));
		// The serialized text uses only Base64 characters, so it can travel as an HTTP header
		// value.
		assertTrue(texto.matches("[A-Za-z0-9+/=]+"));

		SecurityContext ctx = (SecurityContext) XmlSerializer.deserealize(texto);
		UserDetails user = (UserDetails) ctx.getAuthentication().getPrincipal();
		assertEquals("juan", user.getUsername());
		assertEquals("secreto", user.getPassword());
		// Authority order is kept, with ROLE_USER first and ROLE_ADMIN second, both in the user
		// and in the authentication.
		assertEquals(2, user.getAuthorities().length);
		assertEquals("ROLE_USER", user.getAuthorities()[0].getAuthority());
		assertEquals("ROLE_ADMIN", ctx.getAuthentication().getAuthorities()[1].getAuthority());
		assertTrue(ctx.getAuthentication().isAuthenticated());
	}
}
