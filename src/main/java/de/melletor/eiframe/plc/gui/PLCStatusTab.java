/*
 * Swing panel showing MES status above PLC status, each as a titled group of bordered labels in
 * its own GridBagLayout. The constructor builds both groups through factory methods, which store
 * the groups and their state labels in fields, and the three public setters later rewrite those
 * labels. Each setter maps an integer code to a text and a background colour through a switch, so
 * it works only after construction has filled the label fields.
 */
package de.melletor.eiframe.plc.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PLCStatusTab extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JPanel pnlMESState = null;
	private JPanel pnlPLCState = null;
	
	private JButton btnMESConnect = null;
		
	private JLabel lblMESControlState = null;
	private JLabel lblMESCommunicationState = null;
	
	private JLabel lblPLCCommunicationState = null;
	
	/**
	 * Package-private and raw-typed, so classes in this package can read the chosen default mode;
	 * its items are indexed 0 Offline, 1 Online LOCAL, 2 Online REMOTE.
	 */
	JComboBox cmbDefaultControlState = null;
	
	public PLCStatusTab() {
		super();
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;  // ask for all available horizontal space with this component 
        gbc.weighty = 1;  // ask for all available vertical space with this component
        gbc.insets = new Insets(5,5,5,5);
        
        // With weighty 1 on both rows, extra vertical space is split evenly between the MES and
        // PLC groups, and BOTH stretches each group to fill its cell.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridwidth = 1;  // the number of columns the component spans
        gbc.gridheight = 1;
		
		// organize it in 2 panels 
		
        pnlMESState = createSECSPanel();
        // The same constraints object is reused for the second group; the layout keeps its own
        // copy on each add, so changing gridy afterwards does not move the first group.
        gbc.gridx = 0;
        gbc.gridy = 0;        
        this.add(pnlMESState, gbc);
        
		pnlPLCState = createPLCPanel();
		gbc.gridx = 0;
        gbc.gridy = 1;        
        this.add(pnlPLCState, gbc);
	}
	
	private JPanel createSECSPanel() {
		// Assigns the field itself and returns it, so the constructor's assignment of the result
		// stores the same panel again.
		this.pnlMESState = new JPanel();
		this.pnlMESState.setLayout(new GridBagLayout());		
		this.pnlMESState.setBorder( javax.swing.BorderFactory.createTitledBorder("MES Status") );
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.weightx = 1;  // ask for all available horizontal space with this component 
        gbc.weighty = 1;  // ask for all available vertical space with this component
        gbc.anchor = GridBagConstraints.LINE_START;
        
		JLabel lblText1 = new JLabel("Communication State");		
		
		gbc.gridx = 0;
		gbc.gridy = 0;		
		pnlMESState.add(lblText1, gbc);
		this.lblMESCommunicationState = new JLabel();
		this.lblMESCommunicationState.setBorder(BorderFactory.createLineBorder(Color.black));
		this.lblMESCommunicationState.setText("Disabled");		
		gbc.gridx = 1;
		gbc.gridy = 0;
		// Fill stays HORIZONTAL on this reused object, so every later add in this panel stretches
		// across its cell, while the first caption label keeps the default NONE.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnlMESState.add(lblMESCommunicationState, gbc);
		
		
		
		JLabel lblText2 = new JLabel("Control State");
		gbc.gridx = 0;
		gbc.gridy = 1;
		pnlMESState.add(lblText2, gbc);
		this.lblMESControlState = new JLabel();
		this.lblMESControlState.setBorder(BorderFactory.createLineBorder(Color.black));
		this.lblMESControlState.setText("Disabled");
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnlMESState.add(lblMESControlState, gbc);
		
		JLabel lblText3 = new JLabel("DefaultControl State");
		// Third column: its caption shares row 0 and the combo box shares row 1 with the two state
		// rows.
		gbc.gridx = 2;
		gbc.gridy = 0;
		pnlMESState.add(lblText3, gbc);
		String[] saModes = { "Offline", "Online LOCAL", "Online REMOTE" };
		this.cmbDefaultControlState = new JComboBox(saModes);
		gbc.gridx = 2;
		gbc.gridy = 1;
		pnlMESState.add(this.cmbDefaultControlState,gbc);
		
		return this.pnlMESState;
	}
	
	private JPanel createPLCPanel() {
		this.pnlPLCState = new JPanel();
		this.pnlPLCState.setLayout(new GridBagLayout());		
		this.pnlPLCState.setBorder( javax.swing.BorderFactory.createTitledBorder("PLC Status") );
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.weightx = 1;  // ask for all available horizontal space with this component 
        gbc.weighty = 1;  // ask for all available vertical space with this component
        gbc.anchor = GridBagConstraints.LINE_START;
        
		JLabel lblText1 = new JLabel("Communication State");	
		gbc.gridx = 0;
		gbc.gridy = 0;		
		pnlPLCState.add(lblText1, gbc);
		
		this.lblPLCCommunicationState = new JLabel( "" );
		this.lblPLCCommunicationState.setBorder(BorderFactory.createLineBorder(Color.black));
		this.lblPLCCommunicationState.setText("Disabled");		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnlPLCState.add( this.lblPLCCommunicationState, gbc);
		
		// Added without constraints, so the layout applies default GridBagConstraints, with no
		// insets, weight or fill.
		pnlPLCState.add( new JButton("Reconnect") );
		
		return this.pnlPLCState;
	}
	
	
	/**
	 *  0-> disabled, 1-> Communicating, 2-> WaitCRA, 3-> WaitDelay
	 * 
	 */
	public void setMESCommunicationState( int commState ) {
		// JLabel is not opaque by default; without this the background colour set below would not
		// be painted.
		lblMESCommunicationState.setOpaque(true);
		
		// No default case: any other code, for example 4, leaves the previous text and colour in
		// place.
		switch ( commState ) {
			case 0:
				// disabled
				lblMESCommunicationState.setBackground( new Color( 0x707070 ) );
				lblMESCommunicationState.setText("Disabled");
				break;
			case 1:
				lblMESCommunicationState.setBackground( new Color( 0xFF0000 ) );
				lblMESCommunicationState.setText("Communicating");
				break;
			// Codes 2 and 3 share green and differ only by text, while code 1 is red.
			case 2:
				// WaitCRA and WaitCRFromHost
				lblMESCommunicationState.setBackground( new Color( 0x00FF00 ) );
				lblMESCommunicationState.setText("WaitCRA | WaitCRFromHost");
				break;
			case 3:
				// WaitDelay and WaitCRFromHost
					lblMESCommunicationState.setBackground( new Color( 0x00FF00 ) );
					lblMESCommunicationState.setText("WaitDelay | WaitCRFromHost");
					break;
		}
	}
	
	/**
	 *  0-> Equipment Off-Line, 1-> Attempt On-Line, 2-> Host Off-Line, 3-> Local, 4-> Remote
	 * 
	 */
	public void setMESControlState(int controlState) {
		lblMESControlState.setOpaque(true);
		
		// Codes 0 and 2 show grey, 1 green, 3 and 4 red; a value outside 0 to 4 leaves the label
		// unchanged.
		switch ( controlState ) {
			case 0:
				// EquipmentOffline
				lblMESControlState.setBackground( new Color( 0x707070 ) );
				lblMESControlState.setText("Equipment Off-Line");
				break;
			case 1:
				// AttemptOnline
				lblMESControlState.setBackground( new Color( 0x00FF00 ) );
				lblMESControlState.setText("Attempt On-Line");
				break;
			case 2:
				// HostOffline
				lblMESControlState.setBackground( new Color( 0x707070 ) );
				lblMESControlState.setText("Host Off-Line");
				break;
			case 3:
				// OnlineLocal
				lblMESControlState.setBackground( new Color( 0xFF0000 ) );
				lblMESControlState.setText("Local");
				break;
			case 4:
				// OnlineRemote
				lblMESControlState.setBackground( new Color( 0xFF0000 ) );
				lblMESControlState.setText("Remote");
				break;	
		}
	}
	
	/**
	 *  0-> disabled, 1-> Offline, 2-> Online
	 * 
	 */
	public void setPLCCommunicationState( int iCommState) {
		lblPLCCommunicationState.setOpaque(true);
				
		// Grey for 0, red for 1, green for 2; any other code changes nothing but opacity.
		switch ( iCommState ) {
			case 0:
				// disabled
				lblPLCCommunicationState.setBackground( new Color( 0x707070 ) );
				lblPLCCommunicationState.setText("Disabled");	
				break;
			case 1:
				// Offline
				lblPLCCommunicationState.setBackground( new Color( 0xFF0000 ) );
				lblPLCCommunicationState.setText("Not Connected");	
				break;
			case 2:
				// Online
				lblPLCCommunicationState.setBackground( new Color( 0x00FF00 ) );
				lblPLCCommunicationState.setText("Connected");
				break;	
		}
		
		// Marks the label's layout as stale so its preferred size can be recomputed for the new
		// text on the next validation.
		lblPLCCommunicationState.invalidate();						
	}
	 
	 
}
