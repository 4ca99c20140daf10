/*
 * Checks that the checked and unchecked Sawa exceptions keep an ordered error list. The
 * constructor key is entry 0, each addError appends a key with its parameters, and out-of-range
 * indexes give null.
 */
package es.calteto.sawa.support.exceptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SawaExceptionsTest {

	@Test
	public void listaDeErroresComprobada() {
		SawaCheckedException e = new SawaCheckedException("key");
		e.addError("key2", "a");
		e.addError("key3", new String[] { "a", "b" });
		// toString joins the entries with ";", writing each key followed by ":" and its
		// comma-separated parameters, so the constructor key, which has no parameters, prints as
		// just "key;".
		assertEquals("key;key2:a;key3:a,b;", e.toString());
		assertEquals("key2", e.getErrorFromList(1));
		assertArrayEquals(new String[] { "a", "b" }, e.getParamFromList(2));
		// The constructor key comes back with an empty parameter array, not null.
		assertArrayEquals(new String[0], e.getParamFromList(0));
		// The entries run from 0 to 2, so index 3 is one past the end and gives null instead of
		// throwing; index -1 also gives null.
		assertNull(e.getErrorFromList(3));
		assertNull(e.getParamFromList(-1));
	}

	@Test
	public void listaDeErroresNoComprobada() {
		SawaUncheckedException e = new SawaUncheckedException("key");
		e.addError("key2", "a");
		e.addError("key3", new String[] { "a", "b" });
		assertEquals("key;key2:a;key3:a,b;", e.toString());
		assertEquals(3, e.getErrorListSize());
		assertEquals("key3", e.getErrorFromList(2));
		assertArrayEquals(new String[] { "a" }, e.getParamFromList(1));
		assertNull(e.getErrorFromList(3));
		assertNull(e.getParamFromList(-1));
	}
}
