/*
 * Checks that clear drops the earlier parts, that arguments join with spaces, and that data pairs
 * render as name='value' with commas between consecutive pairs.
 */
package core.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBQueryDataTest {

	@Test
	public void buildsUpdateTextAndClears() {
		DBQueryData data = new DBQueryData();
		data.addArgument("junk").addData("x", 1);
		data.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
			.addData("currentExp", 5).addData("lastVisitDate", 1700000000000L)
			.addArgument("WHERE").addData("uid", 7);
		assertEquals("UPDATE user SET currentExp='5', lastVisitDate='1700000000000' WHERE uid='7'", data.getData());
	}
}
