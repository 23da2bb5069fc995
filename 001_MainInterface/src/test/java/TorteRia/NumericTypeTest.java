/*
 * Checks which XSD datatype NumericType gives to each written form of a number, and the empty
 * string it gives to text that isn't a number.
 */
package TorteRia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumericTypeTest {

	static final String XSD = "<http://www.w3.org/2001/XMLSchema#";

	@Test
	public void eachFormOfNumberGetsItsType() {
		assertEquals(XSD + "integer>", new NumericType("-12").getType());
		assertEquals(XSD + "decimal>", new NumericType("12.5").getType());
		assertEquals(XSD + "decimal>", new NumericType(".5").getType());
		assertEquals(XSD + "double>", new NumericType("1.5e3").getType());
		// A trailing letter makes the whole string not a number.
		assertEquals("", new NumericType("12a").getType());
	}
}
