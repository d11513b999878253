/*
 * Formats rows of strings as fixed-width text: a header line, a dash separator, then one line per
 * row, with columns joined by a single space. Each Column keeps its values and a width equal to
 * the largest byte length among its name and values. Widths grow as rows are added, and build pads
 * every cell to the final width. Lengths are bytes in the platform default charset, so a character
 * encoded in several bytes widens a column by that many positions.
 */
package tornetix.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextTable {
	public static class Column {
		public enum Alignment {
			/**
			 * LEFT pads on the right and RIGHT pads on the left, both up to the column width.
			 */
			LEFT {
				@Override
				String format(int width, String value) {
					return padRight(width, value);
				}
			},
			RIGHT {
				@Override
				String format(int width, String value) {
					return padLeft(width, value);
				}
			};

			abstract String format(int width, String value);
		}

		public final String name;
		public final Alignment alignment;

		private final List<String> values = new ArrayList<>();
		
		/**
		 * Never smaller than the byte length of the name or of any added value, which keeps
		 * padding counts non-negative.
		 */
		private int width;

		public Column(String columnName, Alignment alignment) {
			if (columnName == null || alignment == null) {
				throw new IllegalArgumentException();
			}
			this.name = columnName;
			this.alignment = alignment;

			this.width = byteLength(columnName);
		}

		synchronized void addValue(String value) {
			values.add(value);
			// Widening on every add means rows added earlier are padded to the final width at
			// build time.
			this.width = Math.max(this.width, byteLength(value));
		}

		synchronized int getWidth() {
			return this.width;
		}

		synchronized String getValue(int index) {
			return values.get(index);
		}
	}

	/**
	 * Every column built here gets the same alignment.
	 */
	private static Column[] createColumns(String[] columnNames, Column.Alignment alignment) {
		Column[] result = new Column[columnNames.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Column(columnNames[i], alignment);
		}
		return result;
	}

	private static int byteLength(String s) {
		return s.getBytes().length;
	}

	private static String padLeft(int width, String value) {
		// Pads with width minus the value length, e.g. width 5 and "ab" give "   ab" on the left
		// or "ab   " on the right.
		String padding = repeat(' ', width - byteLength(value));
		return padding + value;
	}

	private static String padRight(int width, String value) {
		String padding = repeat(' ', width - byteLength(value));
		return value + padding;
	}

	private static String repeat(char c, int count) {
		// A negative count would fail here; callers pass only widths that are at least the value's
		// length.
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	private Column[] columns;
	private int rowCount = 0;

	public TextTable(Column[] columns) {
		this.columns = columns;
	}

	public TextTable(String[] columnNames) {
		this(createColumns(columnNames, Column.Alignment.LEFT));
	}

	public synchronized void addRow(String... row) {
		// The check runs before any column is touched, so a row of the wrong length adds nothing.
		if (row.length != this.columns.length) {
			throw new IllegalArgumentException("row columns mismatch.");
		}
		for (int i = 0; i < this.columns.length; i++) {
			this.columns[i].addValue(row[i]);
		}
		// rowCount is the index bound for each column's value list when lines are built.
		this.rowCount++;
	}

	public synchronized void addRow(List<String> row) {
		// Converts the list and applies the same column-count check.
		addRow(row.toArray(new String[]{}));
	}

	public synchronized void addRows(String[][] rows) {
		for (String[] row: rows) {
			addRow(row);
		}
	}

	/**
	 * Always returns at least two lines, header and separator, even with no rows.
	 */
	public synchronized List<String> build() {
		List<String> lines = new ArrayList<>();
		lines.add(buildHeader());
		lines.add(buildSeparator());
		for (int i = 0; i < this.rowCount; i++) {
			lines.add(buildRow(i));
		}
		return lines;
	}

	/**
	 * Header names are always left-aligned, whatever each column's alignment is.
	 */
	private String buildHeader() {
		StringBuilder sb = new StringBuilder();
		for (Column column: this.columns) {
			sb.append(sb.length() == 0? "": " ");
			sb.append(padRight(column.getWidth(), column.name));
		}
		return sb.toString();
	}

	private String buildSeparator() {
		StringBuilder sb = new StringBuilder();
		for (Column column: this.columns) {
			sb.append(sb.length() == 0? "": " ");
			sb.append(repeat('-', column.getWidth()));
		}
		return sb.toString();
	}

	private String buildRow(int index) {
		StringBuilder sb = new StringBuilder();
		for (Column column: this.columns) {
			sb.append(sb.length() == 0? "": " ");
			// Data cells use each column's own alignment.
			sb.append(column.alignment.format(column.getWidth(), column.getValue(index)));
		}
		return sb.toString();
	}
}
