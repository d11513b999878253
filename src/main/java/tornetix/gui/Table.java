package tornetix.gui;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is an easier to use JTable replacement.
 *
 * @param T Type of a row value
 */
public class Table<T> extends JTable {

	/**
	 * Detail class for the model
	 *
	 * @param <T> Type of row value
	 */
	public static class Model<T> extends AbstractTableModel {

		/** Columns of the table */
		private List<Column<T>> columns = new ArrayList<>();
		/** Rows of the table */
		private List<T> rows = new ArrayList<>();

		@Override
		public synchronized String getColumnName(int columnIndex) {
			return columns.get(columnIndex).getColumnName();
		}

		@Override
		public synchronized int getRowCount() {
			return rows.size();
		}

		@Override
		public synchronized int getColumnCount() {
			return columns.size();
		}

		@Override
		public synchronized Class<?> getColumnClass(int columnIndex) {
			return columns.get(columnIndex).getColumnClass();
		}

		@Override
		public synchronized Object getValueAt(int rowIndex, int columnIndex) {
			T row = getRow(rowIndex);
			// A null row gives a null cell, so columns never see null from here.
			return row == null ? null : columns.get(columnIndex).getValue(row);
		}

		/**
		 * Not synchronized, unlike the other accessors; the row lookup and the column's setValue
		 * run without holding the model lock.
		 */
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			T row = getRow(rowIndex);
			columns.get(columnIndex).setValue(row, value);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		public synchronized void addColumn(Column<T> column, int index) {
			columns.add(index, column);
			fireTableStructureChanged();
		}

		public synchronized void addColumn(Column<T> column) {
			columns.add(column);
			fireTableStructureChanged();
		}

		public synchronized void removeColumn(Column<T> column) {
			columns.remove(column);
			fireTableStructureChanged();
		}

		public synchronized Column<T> getColumn(int colindex) {
			return columns.get(colindex);
		}

		public synchronized List<Column<T>> getColumns() {
			// Returns a copy so callers can iterate while columns are added or removed.
			return new ArrayList<>(columns);
		}

		public synchronized void addRow(T row) {
			rows.add(row);
			int index = rows.size() - 1;
			fireTableRowsInserted(index, index);
		}

		public synchronized void setRows(List<? extends T> newrows) {
			rows.clear();
			rows.addAll(newrows);
			fireTableDataChanged();
		}

		public synchronized List<T> getRows() {
			// Read-only view of the live list, not a snapshot; later addRow or setRows calls show
			// through it.
			return Collections.unmodifiableList(rows);
		}

		public synchronized T getRow(int rowIndex) {
			// Out-of-range indices past the end give null instead of throwing; negative indices
			// still throw.
			return rowIndex < rows.size() ? rows.get(rowIndex) : null;
		}

		public synchronized Integer getRowIndex(T value) {
			ListIterator<T> i = rows.listIterator();
			while (i.hasNext()) {
				T x = i.next();
				// Equality uses equals, not identity, so the first of several equal rows wins;
				// null matches a null row.
				if (value == null ? x == null : value.equals(x)) return i.nextIndex() - 1;
			}
			return null;
		}

		public static enum DumpMode {
			WITH_HEADER_LINE, WITHOUT_HEADER_LINE
		}

		/**
		 * Builds a plain string grid, one list per row; null cell values become empty strings
		 * rather than "null".
		 */
		public synchronized List<List<String>> dump(DumpMode mode) {
			List<List<String>> table = new ArrayList<>();
			// Takes a copied column list once so the header and every row use the same columns.
			List<Column<T>> columns = getColumns();
			if (mode == DumpMode.WITH_HEADER_LINE) {
				List<String> row = new ArrayList<>();
				for (Column<T> column : columns) {
					row.add(column.getColumnName());
				}
				table.add(row);
			}
			for (T x : getRows()) {
				List<String> row = new ArrayList<>();
				for (Column<T> column : columns) {
					Object o = column.getValue(x);
					row.add(o == null ? "" : o.toString());
				}
				table.add(row);
			}
			return table;
		}
	}

	/**
	 * Detail class for a column
	 * @param <T> Type of the row value
	 */
	@SuppressWarnings("serial")
	public static abstract class Column<T> implements Serializable {

		private volatile boolean editable;
		private volatile String columnName;
		private volatile Class<?> columnClass;
		private volatile Integer minWidth;
		private volatile Integer maxWidth;
		private volatile Integer preferredWidth;
		private volatile Integer horizontalAlignment;
		private volatile Integer verticalAlignment;
		private TableCellEditor editor;

		/**
		 * Alignment attribute for cell value string.
		 * LEFT,CENTER,RIGHT are possible for horizontal alignment, TOP,CENTER,BOTTOM for vertical alignment.
		 */
		public enum Alignment {

			/**
			 * Maps onto the SwingConstants values that JLabel alignment setters expect.
			 */
			BOTTOM(SwingConstants.BOTTOM), CENTER(SwingConstants.CENTER), LEFT(SwingConstants.LEFT), RIGHT(SwingConstants.RIGHT), TOP(SwingConstants.TOP);

			private final int value;

			private Alignment(int v) {
				this.value = v;
			}
		}

		/**
		 * Every cell of this column is drawn by this one renderer, and it casts the table to
		 * Table, so a column used in a plain JTable fails here with a ClassCastException.
		 */
		private TableCellRenderer renderer = new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowViewIndex, int columnViewIndex) {
				JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowViewIndex, columnViewIndex);
				Table<T> t = (Table<T>) table;
				// cell value string
				T row = t.getRow(rowViewIndex);
				// Overrides the text set by the superclass, so the column's getValueString decides
				// what is shown, not the model value passed in.
				cell.setText(getValueString(row));
				// background color
				Color bgColor = cellBackground(t, isSelected, hasFocus, rowViewIndex, columnViewIndex);
				if (bgColor != null) {
					cell.setBackground(bgColor);
				}
				Integer alignment;
				// horiziontal alignment
				alignment = Column.this.getHorizontalAlignment();
				if (alignment != null) cell.setHorizontalAlignment(alignment);
				// vertical alignment
				alignment = Column.this.getVerticalAlignment();
				if (alignment != null) cell.setVerticalAlignment(alignment);
				// border
				Border border = t.getCellBorder(isSelected, hasFocus, rowViewIndex, columnViewIndex);
				if (border != null) cell.setBorder(border);
				return cell;
			}

			// Priority order: column color, then table cell color, then table row color. Selected
			// or focused cells with no override keep the selection colors the superclass already
			// set.
			private Color cellBackground(Table<T> t, boolean isSelected, boolean hasFocus, int rowViewIndex, int columnViewIndex) {
				T row = t.getRow(rowViewIndex);
				// from column
				Color bgColor = getBackgroundColor(row);
				if (bgColor != null) return bgColor;
				// from cell
				bgColor = t.getCellBackgroundColor(isSelected, hasFocus, rowViewIndex, columnViewIndex);
				if (bgColor != null) return bgColor;
				// from row
				bgColor = t.getRowBackgroundColor(isSelected, hasFocus, rowViewIndex);
				if (bgColor != null) return bgColor;
				// default color
				return !(isSelected || hasFocus) ? t.getBackground() : null;
			}
		};

		public Column(String columnName) {
			this(columnName, String.class);
		}

		public Column(String columnName, Class<?> columnClass) {
			this(columnName, columnClass, null, null, null);
		}

		/**
		 * Null widths leave the Swing column defaults untouched.
		 */
		public Column(String columnName, Class<?> columnClass, Integer minWidth, Integer maxWidth, Integer preferredWidth) {
			this(columnName, columnClass, minWidth, maxWidth, preferredWidth, null, null);
		}

		public Column(String columnName, Class<?> columnClass, Integer minWidth, Integer maxWidth, Integer preferredWidth, Integer horizontalAlignment, Integer verticalAlignment) {
			this(false, columnName, columnClass, minWidth, maxWidth, preferredWidth, horizontalAlignment, verticalAlignment);
		}

		public Column(boolean isEditable, String columnName) {
			this(isEditable, columnName, String.class, null, null, null, null, null);
		}

		public Column(boolean editable, String columnName, Class<?> columnClass, Integer minWidth, Integer maxWidth, Integer preferredWidth, Integer horizontalAlignment, Integer verticalAlignment) {
			setEditable(editable);
			setColumnName(columnName);
			setColumnClass(columnClass);
			setMinWidth(minWidth);
			setMaxWidth(maxWidth);
			setPreferredWidth(preferredWidth);
			setHorizontalAlignment(horizontalAlignment);
			setVerticalAlignment(verticalAlignment);
		}

		/**
		 * Returns
		 * @return Is column editable?
		 */
		public boolean isEditable() {
			return editable;
		}

		/**
		 * Set editability
		 * @param newvalue New value
		 * @return
		 */
		public Column<T> setEditable(boolean newvalue) {
			editable = newvalue;
			return this;
		}

		/**
		 * Returns column name (column header)
		 * @return Column name
		 */
		public String getColumnName() {
			return columnName;
		}

		/**
		 * Set column name
		 * @param newvalue New name
		 * @return
		 */
		public Column<T> setColumnName(String newvalue) {
			columnName = newvalue;
			return this;
		}

		/**
		 * Returns column data class
		 * @return Column data class
		 */
		public Class<?> getColumnClass() {
			return columnClass;
		}

		/**
		 * Set column data class
		 * @param newvalue New data class
		 * @return
		 */
		public Column<T> setColumnClass(Class<?> newvalue) {
			columnClass = newvalue;
			return this;
		}

		/**
		 * Returns min width of column in pixels
		 * @return Pixels
		 */
		public Integer getMinWidth() {
			return minWidth;
		}

		/**
		 * Set min width of column in pixels
		 * @param newvalue Pixels
		 * @return
		 */
		public Column<T> setMinWidth(Integer newvalue) {
			minWidth = newvalue;
			return this;
		}

		/**
		 * Returns max width of column in pixels
		 * @return Pixels
		 */
		public Integer getMaxWidth() {
			return maxWidth;
		}

		/**
		 * Set max width of column in pixels
		 * @param newvalue Pixels
		 * @return
		 */
		public Column<T> setMaxWidth(Integer newvalue) {
			maxWidth = newvalue;
			return this;
		}

		/**
		 * Returns preferred width of column in pixels
		 * @return Pixels
		 */
		public Integer getPreferredWidth() {
			return preferredWidth;
		}

		/**
		 * Set preferred width of column in pixels
		 * @param newvalue Pixels
		 * @return
		 */
		public Column<T> setPreferredWidth(Integer newvalue) {
			preferredWidth = newvalue;
			return this;
		}

		/**
		 * Returns horizontal alignment
		 * @return
		 */
		public Integer getHorizontalAlignment() {
			return horizontalAlignment;
		}

		/**
		 * Set horizontal alignment
		 * @param newvalue
		 * @return
		 */
		public Column<T> setHorizontalAlignment(Integer newvalue) {
			horizontalAlignment = newvalue;
			return this;
		}

		/**
		 * Set horizontal alignment
		 * @param newvalue
		 * @return
		 */
		public Column<T> setHorizontalAlignment(Alignment newvalue) {
			setHorizontalAlignment(newvalue == null ? null : newvalue.value);
			return this;
		}

		/**
		 * Returns vertical alignment
		 * @return
		 */
		public Integer getVerticalAlignment() {
			return verticalAlignment;
		}

		/**
		 * Set vertical alignment
		 * @param newvalue
		 * @return
		 */
		public Column<T> setVerticalAlignment(Integer newvalue) {
			verticalAlignment = newvalue;
			return this;
		}

		/**
		 * Set vertical alignment
		 * @param newvalue
		 * @return
		 */
		public Column<T> setVerticalAlignment(Alignment newvalue) {
			setVerticalAlignment(newvalue == null ? null : newvalue.value);
			return this;
		}

		/**
		 * Return background color of cell.
		 * @param row Row value
		 * @return Background color
		 */
		public Color getBackgroundColor(T row) {
			// Returning null defers to the table's cell and row colors; override for per-row
			// column colors.
			return null;
		}

		/**
		 * Returns cell value string
		 * @param row Row value
		 * @return Cell value string
		 */
		public String getValueString(T row) {
			Object value = getValue(row);
			// A null value shows as empty text in the renderer.
			return value == null ? null : value.toString();
		}

		/**
		 * Returns row cell value
		 * @param row Row value
		 * @return Cell value
		 */
		public abstract Object getValue(T row);

		/**
		 * Set value of cell.
		 * This is a stub and does nothing.
		 * Override this for editable columns.
		 * @param row Row value
		 * @param cellValue Cell value
		 */
		public void setValue(T row, Object cellValue) {
			// nothing todo
		}

		/**
		 * Returns cell editor
		 * @param rowIndex
		 * @return
		 */
		public synchronized TableCellEditor getEditor(int rowIndex) {
			return editor;
		}

		/**
		 * Set cell editor
		 * @param newvalue
		 */
		public synchronized void setEditor(TableCellEditor newvalue) {
			editor = newvalue;
		}

		/**
		 * Returns cell renderer
		 * @return
		 */
		public TableCellRenderer getRenderer() {
			return renderer;
		}

		/**
		 * Creates an DefaultCellEditor and sets is to the column
		 * @param options
		 */
		public void setOptions(String... options) {
			JComboBox<String> combo = new JComboBox<>();
			for (String opt : options) {
				combo.addItem(opt);
			}
			setEditor(new DefaultCellEditor(combo));
		}
	}

	/**
	 * @see JTable#JTable(javax.swing.table.TableModel)
	 */
	public Table(Model<T> dm) {
		super(dm);
		// Applies widths to the columns the JTable built from the model; the listener below
		// reapplies them when columns are added later.
		updateColumnWidths();
		getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			public void columnRemoved(TableColumnModelEvent event) {
				// nothing todo
			}

			public void columnMoved(TableColumnModelEvent event) {
				// nothing todo
			}

			public void columnSelectionChanged(ListSelectionEvent event) {
				// nothing todo
			}

			public void columnMarginChanged(ChangeEvent event) {
				// nothing todo
			}

			@Override
			public void columnAdded(TableColumnModelEvent evt) {
				updateColumnWidths();
			}
		});
	}

	@Override
	public Model<T> getModel() {
		return (Model<T>) super.getModel();
	}

	/**
	 * Returns column at given column view index
	 * @param index Column view index
	 * @return Column
	 * @see #convertColumnIndexToModel(int)
	 */
	public Column<T> getColumn(int index) {
		// Converts the view index to the model index first, so column lookups stay right after the
		// user drags columns around.
		return getModel().getColumn(convertColumnIndexToModel(index));
	}

	/**
	 * Updates column widths
	 */
	private synchronized void updateColumnWidths() {
		List<Column<T>> columns = getModel().getColumns();
		TableColumnModel columnModel = getColumnModel();
		if (columns.size() != columnModel.getColumnCount()) return;
		for (int i = 0; i < columnModel.getColumnCount(); ++i) {
			TableColumn tc = columnModel.getColumn(i);
			Column<T> c = columns.get(i);
			// Any explicit width makes the column resizable again.
			if (c.getMinWidth() != null || c.getMaxWidth() != null || c.getPreferredWidth() != null) {
				tc.setResizable(true);
			}
			if (c.getMinWidth() != null) {
				tc.setMinWidth(c.getMinWidth());
			}
			if (c.getMaxWidth() != null) {
				tc.setMaxWidth(c.getMaxWidth());
			}
			if (c.getPreferredWidth() != null) {
				tc.setPreferredWidth(c.getPreferredWidth());
			}
		}
	}

	/**
	 * Appends a row to the end of the table
	 * @param x Row value
	 */
	public void addRow(T x) {
		getModel().addRow(x);
	}

	/**
	 * Sets rows.
	 * If rows already exists, they all will be replaced.
	 * @param newrows
	 */
	public void setRows(List<? extends T> newrows) {
		getModel().setRows(newrows);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The row index is ignored; editability is decided per column.
		return getColumn(columnIndex).isEditable();
	}

	/**
	 * Call this after changing a cell value directly
	 */
	public void update() {
		getModel().fireTableDataChanged();
	}

	/**
	 * Returns tables row list
	 * @return Row list (unmodifiable view of internal list)
	 */
	public List<T> getRows() {
		return getModel().getRows();
	}

	/**
	 * Returns row value at given row view index
	 * @param rowViewIndex Row view index
	 * @return Row value
	 * @see #convertRowIndexToModel(int)
	 */
	public T getRow(int rowViewIndex) {
		return getModel().getRow(convertRowIndexToModel(rowViewIndex));
	}

	/**
	 * Returns view index of given row value
	 * @param value Row value
	 * @return View index
	 * @see #convertRowIndexToView(int)
	 */
	public Integer getRowIndex(T value) {
		Integer index = getModel().getRowIndex(value);
		// Model index is converted to view order; a row hidden by a filter gives -1, not null.
		return index == null ? null : convertRowIndexToView(index);
	}

	public void scrollRowToVisible(T row, boolean includeSpacing) {
		Integer rowIndex = getRowIndex(row);
		if (rowIndex != null) scrollRectToVisible(getCellRect(rowIndex, 0, includeSpacing));
	}

	/**
	 * Returns row value of first selected row
	 * @return First selected row value
	 */
	public T getSelectedValue() {
		int selectedRowIndex = getSelectedRow();
		return selectedRowIndex < 0 ? null : getRow(selectedRowIndex);
	}

	/**
	 * Returns row values of all selected rows
	 * @return Selected row values
	 */
	public List<T> getSelectedValues() {
		List<T> list = new ArrayList<T>();
		for (int i : getSelectedRows()) {
			list.add(getRow(i));
		}
		return list;
	}

	/**
	 * Select row represented by given value
	 * @param selectedRowValue Row value
	 */
	public void setSelection(T selectedRowValue) {
		setSelection(Collections.singletonList(selectedRowValue));
	}

	/**
	 * Select rows represented by given rows values
	 * @param selection Row values
	 */
	public void setSelection(Collection<T> selection) {
		getSelectionModel().clearSelection();
		addSelection(selection);
	}

	/**
	 * Add row value to selection
	 * @param adding Row value
	 */
	public void addSelection(T adding) {
		addSelection(Collections.singletonList(adding));
	}

	/**
	 * Add rows values to selection
	 * @param adding Row values
	 */
	public void addSelection(Collection<T> adding) {
		// Uses a hash set, so row values need consistent equals and hashCode. Every equal row in
		// the table gets selected, not just the first.
		Set<T> addingSet = new HashSet<>(adding);
		ListSelectionModel selm = getSelectionModel();
		ListIterator<T> i = getModel().getRows().listIterator();
		while (i.hasNext()) {
			if (addingSet.contains(i.next())) {
				int viewIndex = convertRowIndexToView(i.nextIndex() - 1);
				selm.addSelectionInterval(viewIndex, viewIndex);
			}
		}
	}

	/**
	 * Clear selection
	 */
	public void clearSelection() {
		getSelectionModel().clearSelection();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return getColumn(column).getRenderer();
	}

	/**
	 * Returns background color of an row.
	 * Override this if you want that the row gets an background color
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @return
	 */
	protected Color getRowBackgroundColor(boolean isSelected, boolean hasFocus, int row) {
		return null;
	}

	/**
	 * Returns background color of an cell.
	 * Override this if you want that the cell gets an background color
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 * @return
	 */
	protected Color getCellBackgroundColor(boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}

	/**
	 * Returns border for an cell.
	 * Override this if you want that the cell gets an border
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 * @return
	 */
	protected Border getCellBorder(boolean isSelected, boolean hasFocus, int row, int column) {
		return null;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor editor = getColumn(column).getEditor(row);
		// A null column editor falls back to the JTable editor for the column class.
		return editor != null ? editor : super.getCellEditor(row, column);
	}

	/**
	 * Search for row view index which have focus.
	 * @return Row view index
	 */
	public Integer getFocusedRowViewIndex() {
		// The lead index is the last row the user anchored on, which may be set even when that row
		// is no longer selected.
		int index = getSelectionModel().getLeadSelectionIndex();
		return index < 0 ? null : Integer.valueOf(index);
	}

	/**
	 * Search for column view index which have focus.
	 * @return Column view index
	 */
	public Integer getFocusedColumnViewIndex() {
		int index = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		return index < 0 ? null : Integer.valueOf(index);
	}
}
