/*
 * Tabbed pane holding a status tab and a cache tab, built only by the one-argument constructor;
 * invalidating the pane also invalidates the cache tab, which refreshes its table.
 */
package de.melletor.eiframe.plc.gui;

import javax.swing.JTabbedPane;

public class PLCTabControl extends JTabbedPane {
	
	private static final long serialVersionUID = 1L;

	private PLCStatusTab tabStatus = null;
	
	private PLCCacheDataTab tabCacheData = null;
	
	
	public PLCTabControl(int tabPlacement) {
		
		super(tabPlacement);
		
		tabStatus = new PLCStatusTab();
		tabCacheData = new PLCCacheDataTab();
		
		addTab("Status", tabStatus);
		addTab("Cache", tabCacheData);			
	}


	/**
	 * Creates no tabs, so both getters return null and invalidate skips the cache tab.
	 */
	public PLCTabControl(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);		
	}

	public PLCStatusTab getTabStatus() {
		return tabStatus;
	}
	
	public PLCCacheDataTab getTabCacheData() {
		return tabCacheData;
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		// the tabs are not created by the two-argument constructor
		if (tabCacheData != null) {
			tabCacheData.invalidate();
		}
	}
	
	
}
