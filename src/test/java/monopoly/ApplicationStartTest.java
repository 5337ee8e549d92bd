/*
 * Checks that randomString returns exactly the requested number of uppercase Latin letters.
 */
package monopoly;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApplicationStartTest {

	@Test
	public void randomStringIsCapitalLettersOfTheLength() {
		assertTrue(new ApplicationStart().randomString(12).matches("[A-Z]{12}"));
	}
}
