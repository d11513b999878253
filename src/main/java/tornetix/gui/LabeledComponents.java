/*
 * Collects label and component pairs, then lays them out in a container as a two-column form with
 * GroupLayout. The labels share one column, the components share another, and each pair shares a
 * row. Rows keep their insertion order, and setLayout reads only the rows added before it is
 * called, so all add calls must come first. A null size descriptor leaves a component at its own
 * default sizes.
 */
package tornetix.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;

public class LabeledComponents {
	/**
	 * Minimum, preferred and maximum sizes handed to GroupLayout for one axis of a component.
	 */
	public static class SizeDescriptor {
		final int  min;
		final int  pref;
		final int  max;

		public SizeDescriptor(int min, int pref, int max) {
			this.min  = min;
			this.pref = pref;
			this.max  = max;
		}
	}

	private static class Row {
		final Component  label;
		final Component  component;
		final SizeDescriptor horizontalSize;
		final SizeDescriptor verticalSize;

		Row(Component label, Component component, SizeDescriptor horizontalSize, SizeDescriptor verticalSize) {
			this.label       = label;
			this.component   = component;
			this.horizontalSize = horizontalSize;
			this.verticalSize = verticalSize;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();

	public void add(String caption, Component component) {
		// Neither axis gets explicit sizes, so both fall back to the component's defaults.
		add(new JLabel(caption), component, null, null);
	}

	public void add(Component caption, Component component, SizeDescriptor horizontalSize, SizeDescriptor verticalSize) {
		rows.add(new Row(caption, component, horizontalSize, verticalSize));
	}

	public void setLayout(Container target) {
		GroupLayout layout = new GroupLayout(target);
		target.setLayout(layout);
		layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Horizontally the label column comes first and the component column second.
        GroupLayout.Group horizontalGroup = layout.createSequentialGroup();

        GroupLayout.Group groupLabel = layout.createParallelGroup();
        for(Row row: rows) {
        	groupLabel.addComponent(row.label);
        }

        GroupLayout.Group groupComponent = layout.createParallelGroup();
        for(Row row: rows) {
        	// Only a non-null descriptor overrides the component's own min, preferred and max
        	// widths.
        	if (row.horizontalSize == null) {
	        	groupComponent.addComponent(row.component);
        	} else {
	        	groupComponent.addComponent(row.component, row.horizontalSize.min, row.horizontalSize.pref, row.horizontalSize.max);
        	}
        }

        horizontalGroup.addGroup(groupLabel);
        horizontalGroup.addGroup(groupComponent);
        layout.setHorizontalGroup(horizontalGroup);

        // Vertically each row is a parallel group of its label and component, and the rows are
        // stacked in the order they were added.
        GroupLayout.Group verticalGroup = layout.createSequentialGroup();
        for(Row row: rows) {
        	GroupLayout.Group group = layout.createParallelGroup();
        	group.addComponent(row.label);
	    	if (row.verticalSize == null) {
	        	group.addComponent(row.component);
	    	} else {
	        	group.addComponent(row.component, row.verticalSize.min, row.verticalSize.pref, row.verticalSize.max);
	    	}
	    	verticalGroup.addGroup(group);
        }

        layout.setVerticalGroup(verticalGroup);
	}
}
