/*
 * Shows the given names as a single-choice list with the current choice checked. It returns the
 * tapped index in the same prefix-bar-index form it received, together with the caller's row.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.quatalin.R;
import com.tech.xml.XmlDevice;

/**
 * Picks one of STRING_LIST. The current choice is SEL_ITEM_POS, else the value of PARA
 * ("TYP,X|n"); a tap returns RESULT_OK with PARA = the same type prefix + "|" + the chosen index,
 * and the POSITION it was given.
 */
public class SimpleListActivity extends MaBaseActivity {
	private String m_strTypePrefix;
	private int m_s32Position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_list);
		setBackButton();
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		setTitle(TextUtils.isEmpty(strTitle) ? intent.getStringExtra("IT_TITLE") : strTitle);
		m_s32Position = intent.getIntExtra("POSITION", 0);
		String strPara = intent.getStringExtra("PARA");
		// Everything before the first bar is kept, and with no bar or no PARA the prefix is TYP.
		// Example: "TYP,X|2" keeps "TYP,X", and a tap on row 4 returns "TYP,X|4".
		m_strTypePrefix = (strPara != null && strPara.indexOf('|') >= 0) ? strPara.substring(0, strPara.indexOf('|')) : "TYP";
		// SEL_ITEM_POS, when given, overrides the index read from PARA.
		int s32Select = intent.getIntExtra("SEL_ITEM_POS", XmlDevice.getS32Value(strPara));
		String[] arrayNames = intent.getStringArrayExtra("STRING_LIST");
		// A missing name list shows an empty picker instead of failing.
		if (arrayNames == null) {
			arrayNames = new String[0];
		}

		ListView lvList = (ListView) findViewById(R.id.lv_list);
		lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, arrayNames));
		// An index out of range, such as a negative one, leaves nothing checked.
		if (s32Select >= 0 && s32Select < arrayNames.length) {
			lvList.setItemChecked(s32Select, true);
		}
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("PARA", m_strTypePrefix + "|" + position);
				// POSITION is echoed back so the calling list can match the result to its row.
				data.putExtra("POSITION", m_s32Position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
