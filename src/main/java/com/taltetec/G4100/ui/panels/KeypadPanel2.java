/*
 * Builds a phone dial pad from a text display and fifteen ImageButtons laid out in a GridBag grid.
 * Digit, star and hash keys add their character to the display and send the same character as a
 * DTMF tone through the SipPhoneControl. Backspace, plus and clear only edit the display and send
 * no tone. At the end of the constructor a DocumentChangeAdapter is bound to the display, so text
 * changes reach the supplied ActionListener with a null event. setDigits and setText replace the
 * text with its digits only.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import com.taltetec.G4100.sip.SipPhoneControl;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * keys holds the buttons by fixed index: 0 to 9 are the matching digit, 10 is star, 11 is hash, 12
 * is backspace, 13 is plus and 14 is clear. The layout below places buttons by these indices, so
 * reordering the array changes where keys appear.
 */
public class KeypadPanel2 extends WatermarkedPanel {
	
	//Init vars
	ImageButton[] keys;
	/**
	 * The key handlers never edit this text in place: each press reads it with getText5 and writes
	 * back a whole new string with setText7.
	 */
	TextFieldPanel display;

	//Constructor
	public KeypadPanel2(ActionListener l, final SipPhoneControl phone) {
		super();

		//Init vars
		keys = new ImageButton[15];
		display = new TextFieldPanel(20);

		//Create the buttons
		keys[0] = new ImageButton("0");
		// Each tone key updates the display first and then sends the DTMF tone, so the display
		// records every tone sent during a call as well as the number being dialed.
		keys[0].addActionListener3(e->{
			display.setText7(display.getText5()+"0");
			phone.sendDtmf2('0');
		});		
		keys[1] = new ImageButton("1");
		keys[1].addActionListener3(e->{
			display.setText7(display.getText5()+"1");
			phone.sendDtmf2('1');
		});		
		keys[2] = new ImageButton("2");
		keys[2].addActionListener3(e->{
			display.setText7(display.getText5()+"2");
			phone.sendDtmf2('2');
		});		
		keys[3] = new ImageButton("3");
		keys[3].addActionListener3(e->{
			display.setText7(display.getText5()+"3");
			phone.sendDtmf2('3');
		});		
		keys[4] = new ImageButton("4");
		keys[4].addActionListener3(e->{
			display.setText7(display.getText5()+"4");
			phone.sendDtmf2('4');
		});		
		keys[5] = new ImageButton("5");
		keys[5].addActionListener3(e->{
			display.setText7(display.getText5()+"5");
			phone.sendDtmf2('5');
		});		
		keys[6] = new ImageButton("6");
		keys[6].addActionListener3(e->{
			display.setText7(display.getText5()+"6");
			phone.sendDtmf2('6');
		});		
		keys[7] = new ImageButton("7");
		keys[7].addActionListener3(e->{
			display.setText7(display.getText5()+"7");
			phone.sendDtmf2('7');
		});		
		keys[8] = new ImageButton("8");
		keys[8].addActionListener3(e->{
			display.setText7(display.getText5()+"8");
			phone.sendDtmf2('8');
		});		
		keys[9] = new ImageButton("9");
		keys[9].addActionListener3(e->{
			display.setText7(display.getText5()+"9");
			phone.sendDtmf2('9');
		});		
		keys[10] = new ImageButton("*");
		keys[10].addActionListener3(e->{
			display.setText7(display.getText5()+"*");
			phone.sendDtmf2('*');
		});		
		keys[11] = new ImageButton("#");
		keys[11].addActionListener3(e->{
			display.setText7(display.getText5()+"#");
			phone.sendDtmf2('#');
		});
		
		//Add additional options
		keys[12] = new ImageButton("<");
		// This removes the last character, for example "123" becomes "12". With one character or
		// none the text is set to empty, because substring(0, -1) on an empty string would throw.
		keys[12].addActionListener3(e->{
			if(display.getText5().length() > 1)
				display.setText7(display.getText5().substring(0, display.getText5().length()-1));
			else
				display.setText7("");
		});
		// The plus goes into the display only, with no tone, and setDigits would strip it again.
		keys[13] = new ImageButton("+");
		keys[13].addActionListener3(e->{
			display.setText7(display.getText5()+"+");
		});		
		keys[14] = new ImageButton("C");
		keys[14].addActionListener3(e->{
			display.setText7("");
		});		
		
		//Layout the keypad panel
		this.setLayout2(new GridBagLayout());
		// The display spans all three columns of row 0. Rows 1 to 4 follow a phone pad, with 1 2 3
		// on top and * 0 # at the bottom, and row 5 holds the editing keys. Every cell has weightx
		// 1.0 and horizontal fill, so the three columns share extra width evenly.
		this.addChild(display, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[1], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[2], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[3], new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[4], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[5], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[6], new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[7], new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[8], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[9], new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[10], new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[0], new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[11], new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		
		//Layout the additional special keys
		this.addChild(keys[12], new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		this.addChild(keys[13], new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));		
		this.addChild(keys[14], new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));

		//Bind the listener for changes
		display.addDocumentListener2(new DocumentChangeAdapter(this, l));
	}
	
	//Methods to get/set
	public String getText() {
		// The text may include *, # and +, which setDigits would drop, so passing this value back
		// through setText can change it.
		return display.getText5();
	}

	//Only the digits of the string will be saved
	public void setDigits(String digits) {
		
		//Init vars
		StringBuilder b = new StringBuilder();
		
		//Clean the string by saving only valid digits
		for(char c : digits.toCharArray()) {
			// Only ASCII 0 to 9 pass this test, so "+1 (23)-4" is stored as "1234". A null
			// argument throws at toCharArray before the display is touched.
			if(c >= '0' && c <= '9')
				b.append(c);
		}
		
		//Set the display
		display.setText7(b.toString());
	}

	/** Other name of setDigits: the number shown, without the characters that are not digits. */
	public void setText(String digits) {
		setDigits(digits);
	}
}
