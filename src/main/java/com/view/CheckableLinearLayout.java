/*
 * Builds a list row entirely in code and ties its checked state to a radio mark. A single-choice
 * ListView can then drive the selection through Checkable.
 */
package com.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatalin.R;

/**
 * One row of the bind-device list: device icon, alias and id, and a radio mark that shows the
 * row's checked state in a single-choice ListView.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private ImageView m_ivIcon;
	private TextView m_tvAlias;
	private TextView m_tvDevId;
	private RadioButton m_rbCheck;

	public CheckableLinearLayout(Context context) {
		super(context);
		// 12 dp converted to pixels. At density 2 this gives 24 px padding and a 72x72 px icon.
		int s32Padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(s32Padding, s32Padding, s32Padding, s32Padding);

		m_ivIcon = new ImageView(context);
		addView(m_ivIcon, new LayoutParams(s32Padding * 3, s32Padding * 3));

		LinearLayout layoutText = new LinearLayout(context);
		layoutText.setOrientation(VERTICAL);
		layoutText.setPadding(s32Padding, 0, s32Padding, 0);
		m_tvAlias = new TextView(context);
		m_tvAlias.setTextColor(getResources().getColor(R.color.text_dark, null));
		m_tvAlias.setTextSize(16);
		m_tvDevId = new TextView(context);
		m_tvDevId.setTextColor(getResources().getColor(R.color.text_gray, null));
		layoutText.addView(m_tvAlias);
		layoutText.addView(m_tvDevId);
		// Width 0 with weight 1 lets the text column take all the space left between the icon and
		// the radio mark.
		addView(layoutText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		m_rbCheck = new RadioButton(context);
		// The radio mark takes no clicks or focus, so taps go to the row and the ListView sets the
		// checked state.
		m_rbCheck.setClickable(false);
		m_rbCheck.setFocusable(false);
		addView(m_rbCheck);
	}

	public void setBindDevId(String strDevId) {
		m_tvDevId.setText(strDevId);
		// The id is made visible again here, so a row hidden by setBindDevIdGone shows it once an
		// id is set.
		m_tvDevId.setVisibility(VISIBLE);
	}

	public void setBindDevIdGone() {
		m_tvDevId.setVisibility(GONE);
	}

	public void setBindDevAlias(String strAlias) {
		m_tvAlias.setText(strAlias);
	}

	public void setImageResource(int s32ResId) {
		m_ivIcon.setImageResource(s32ResId);
	}

	@Override
	public void setChecked(boolean bChecked) {
		// Checked state is stored only in the RadioButton; isChecked and toggle read it back from
		// there.
		m_rbCheck.setChecked(bChecked);
	}

	@Override
	public boolean isChecked() {
		return m_rbCheck.isChecked();
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
