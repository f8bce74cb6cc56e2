/*
 * Keeps track of one selected button and colours it red, turning the previously selected button
 * black whenever a different button is passed in.
 */
package com.cyneren.MyButton;

import android.widget.Button;

import com.cyneren.ble.R;

public class MyButtonStyle {
	private Button selectedBtn;
	
	public void btnTextColor(Button b) {
		if (b!= selectedBtn) {
			if (selectedBtn != null) {
				selectedBtn.setTextColor(selectedBtn.getResources()
						.getColor(R.color.black));
			}
			b.setTextColor(b.getResources().getColor(R.color.red));
			selectedBtn = b;
		}else {
			selectedBtn.setTextColor(selectedBtn.getResources().getColor(R.color.red));
		}
	}
}
