package de.melletor.eiframe.plc.gui;

import de.melletor.eiframe.plc.cache.CacheTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Tab that shows the CacheTable model in a scrolling JTable.
 */
public class PLCCacheDataTab extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/** The Table for displaying cache data. **/
	private JTable tblCacheData = null;
	
	/** Contains the cacheTable, which is used for the cache display **/
	private CacheTable cacheTable = new CacheTable();
	
	public PLCCacheDataTab() {
		
		this.setLayout(new GridBagLayout());
		
		// create table
		tblCacheData = new JTable( cacheTable );
		tblCacheData.addMouseListener(new MouseAdapter() {			
			@Override
			public void mouseClicked(MouseEvent e) {
				Component comp = e.getComponent();
				if ( comp instanceof JTable ) {
					JTable table = ( JTable ) comp;
				}
				super.mouseClicked(e);
				System.out.println("Clicked a Cell");
			}
		});
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 1;  // the number of columns the component spans
		gbc.gridheight = 0;  // RELATIVE: next to last in its column
		gbc.gridx = 0;  // the x-position
		gbc.gridy = 0;  // the y-position
		gbc.fill = GridBagConstraints.BOTH; // fill full cell space
		gbc.weightx = 1; // Fill extra horizontal space
        gbc.weighty = 1; // Fill extra vertical space
		
		// The scroll pane also shows the table's column header row, which a JTable added directly
		// would not show.
		JScrollPane sp = new JScrollPane(tblCacheData);
		
		add( sp, gbc);
	}
	
	/**
	 * Returns the model the table shows, creating one if the field is null. It requests a relayout
	 * of this panel on every call.
	 */
	public CacheTable getChacheTable() {
		if ( cacheTable == null ) {
			cacheTable = new CacheTable();
		}
		super.revalidate();		
		return this.cacheTable;
	}
	
	/**
	 * Invalidating the tab also tells the table model that all its data changed, so the table
	 * reads every row again. The repaint afterwards makes the new values show.
	 */
	@Override
	public void invalidate() {
		TableModel model = tblCacheData.getModel();
		if ( model instanceof AbstractTableModel ) {
			AbstractTableModel abstractModel = ( AbstractTableModel ) model;
			abstractModel.fireTableDataChanged();
		}
		super.invalidate();
		super.repaint();
	}

}
