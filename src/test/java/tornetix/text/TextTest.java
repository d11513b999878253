/*
 * Checks that TextTable pads each column to its widest cell under a dashed rule, that a row with
 * the wrong cell count is refused, and that CSV output quotes every field and doubles embedded
 * quotes.
 */
package tornetix.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class TextTest {
	@Test
	public void tableAlignsColumnsToWidestCell() {
		TextTable table = new TextTable(new TextTable.Column[] {
				new TextTable.Column("name", TextTable.Column.Alignment.LEFT),
				new TextTable.Column("n", TextTable.Column.Alignment.RIGHT)});
		table.addRow("a", "100");
		table.addRows(new String[][] {{"longer", "7"}});
		assertEquals(Arrays.asList(
				"name   n  ",
				"------ ---",
				"a      100",
				"longer   7"), table.build());
		try {
			table.addRow("only one");
			fail();
		} catch (IllegalArgumentException e) {
			// The earlier rows are still built as before after the rejected row.
			assertEquals("a      100", table.build().get(2));
		}
	}

	@Test
	public void csvQuotesEveryFieldAndEndsEveryLineWithCrLf() {
		assertEquals("\"a\",\"b\"\"c\"\r\n\"\"\r\n", TextUtils.buildCsvLinesString(Arrays.asList(
				Arrays.asList("a", "b\"c"), Arrays.asList(""))));
		assertEquals("a,,b", TextUtils.concat(Arrays.asList("a", null, "b"), ","));
	}
}
