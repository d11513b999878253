/*
 * Tests Table and Table.Model over Item rows with two columns. The editable name column reads and
 * writes Item.name. The count column declares Integer values, a preferred width of 123 and right
 * alignment; it shows zero as null and colours counts above 1 red. table() builds a three-row
 * table through setRows and then addRow, so the tests also cover appending after a bulk set.
 */
package tornetix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.junit.Test;

public class TableTest {
	static class Item {
		String name;
		final int count;

		Item(String name, int count) {
			this.name = name;
			this.count = count;
		}
	}

	/**
	 * The test expects this column to be editable and the count column not to be, so the leading
	 * true is what allows editing.
	 */
	final Table.Column<Item> name = new Table.Column<Item>(true, "name") {
		@Override
		public Object getValue(Item row) {
			return row.name;
		}

		@Override
		public void setValue(Item row, Object cellValue) {
			row.name = (String)cellValue;
		}
	};

	final Table.Column<Item> count = new Table.Column<Item>("count", Integer.class, null, null, 123, SwingConstants.RIGHT, null) {
		@Override
		public Object getValue(Item row) {
			// Zero maps to null, which the dump shows as an empty string for row c.
			return row.count == 0 ? null : row.count;
		}

		@Override
		public Color getBackgroundColor(Item row) {
			// Null means no override, so row a (count 1) keeps the table's own background.
			return row.count > 1 ? Color.RED : null;
		}
	};

	final Item a = new Item("a", 1);
	final Item b = new Item("b", 2);
	final Item c = new Item("c", 0);

	Table<Item> table() {
		Table<Item> table = new Table<>(new Table.Model<Item>());
		table.getModel().addColumn(name);
		table.getModel().addColumn(count);
		table.setRows(Arrays.asList(a, b));
		table.addRow(c);
		return table;
	}

	@Test
	public void tableShowsRowsThroughItsColumns() {
		Table<Item> table = table();
		assertEquals(3, table.getRowCount());
		// Row 1 is item b, whose count is 2.
		assertEquals(2, table.getValueAt(1, 1));
		assertEquals(123, table.getColumnModel().getColumn(1).getPreferredWidth());
		// WITH_HEADER_LINE puts the column names first, followed by one list of cell strings per
		// row.
		assertEquals(Arrays.asList(Arrays.asList("name", "count"), Arrays.asList("a", "1"), Arrays.asList("b", "2"), Arrays.asList("c", "")),
				table.getModel().dump(Table.Model.DumpMode.WITH_HEADER_LINE));

		JLabel cell = (JLabel)table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
		assertEquals("2", cell.getText());
		assertEquals(SwingConstants.RIGHT, cell.getHorizontalAlignment());
		assertEquals(Color.RED, cell.getBackground());
		assertEquals(table.getBackground(), table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
	}

	@Test
	public void editableColumnsTakeValuesAndSelectionFollowsRowValues() {
		Table<Item> table = table();
		assertTrue(table.isCellEditable(0, 0));
		assertFalse(table.isCellEditable(0, 1));
		table.setValueAt("z", 0, 0);
		assertEquals("z", a.name);

		// Selection is set by row values rather than indices, and getSelectedValue gives the first
		// selected one.
		table.setSelection(Arrays.asList(b, c));
		assertEquals(Arrays.asList(b, c), table.getSelectedValues());
		assertEquals(b, table.getSelectedValue());
		table.clearSelection();
		assertNull(table.getSelectedValue());
		// getRowIndex returns an Integer, and null for a value that is not a row of the table.
		assertEquals(Integer.valueOf(2), table.getRowIndex(c));
		assertNull(table.getRowIndex(new Item("d", 4)));

		// Removing a column shifts the remaining ones down, so count becomes column 0.
		table.getModel().removeColumn(name);
		assertEquals("count", table.getColumn(0).getColumnName());
	}
}
