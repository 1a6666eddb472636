/*
 * Edits one typed parameter and hands it back to the caller. onCreate splits the PARA prefix from
 * the value, picks the keyboard and length limit from the type, and fills the field. save
 * validates the text, turns UTF and GBA text into uppercase hex with toHex, and returns the
 * prefix, a bar and the value.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.activity.defense.MaBaseActivity;
import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.nio.charset.Charset;

/**
 * Edits one value given as PARA "TYPE[,attr...]|value" and returns RESULT_OK with PARA in the same
 * form: the type prefix kept, UTF/GBA text written back as the hex of its bytes. STR/PWD take at
 * most the length in their attribute; S32/NUM take a number; TYPE 1 (a code) and numbers may not
 * be empty.
 */
public class SettingEditParaActivity extends MaBaseActivity {
	private EditText m_etPara;
	private String m_strPrefix;
	private String m_strType;
	private boolean m_bIsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_para);
		setBackButton();
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		setTitle(TextUtils.isEmpty(strTitle) ? intent.getStringExtra("IT_TITLE") : strTitle);
		// TYPE 1 marks a code, which save refuses when empty even when its type is text.
		m_bIsCode = intent.getIntExtra("TYPE", 0) == 1;
		String strPara = intent.getStringExtra("PARA");
		// With no PARA or no bar in it the prefix falls back to STR, so the field is plain text
		// with no length limit.
		m_strPrefix = (strPara != null && strPara.indexOf('|') >= 0) ? strPara.substring(0, strPara.indexOf('|')) : "STR";
		String[] arrayAttr = m_strPrefix.split(",");
		m_strType = arrayAttr[0];

		m_etPara = (EditText) findViewById(R.id.et_para);
		if ("S32".equals(m_strType) || "NUM".equals(m_strType)) {
			m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if ("PWD".equals(m_strType)) {
			m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (("STR".equals(m_strType) || "PWD".equals(m_strType)) && arrayAttr.length > 1) {
			// The attribute after the comma is the maximum length: 'STR,16|abc' allows 16
			// characters, and a value not above zero sets no limit.
			int s32MaxLen = XmlDevice.changeStrToS32(arrayAttr[1]);
			if (s32MaxLen > 0) {
				m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s32MaxLen)});
			}
		}
		m_etPara.setText(XmlDevice.getStrValue(strPara));

		ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String strValue = m_etPara.getText().toString().trim();
		boolean bIsNumber = "S32".equals(m_strType) || "NUM".equals(m_strType);
		if (strValue.isEmpty() && (m_bIsCode || bIsNumber)) {
			ToastUtil.showTips(R.string.param_input_empty);
			return;
		}
		// An optional minus and digits only: '-12' passes, while '1.5' or a lone '-' is refused.
		if (bIsNumber && !strValue.matches("-?[0-9]+")) {
			ToastUtil.showTips(R.string.param_input_wrong);
			return;
		}
		if ("UTF".equals(m_strType)) {
			strValue = toHex(strValue, Charset.forName("UTF-8"));
		} else if ("GBA".equals(m_strType)) {
			strValue = toHex(strValue, Charset.forName("GB2312"));
		}
		Intent data = new Intent();
		// The prefix comes back unchanged, so a 'UTF|...' value edited to 'Hi' returns as
		// 'UTF|4869'.
		data.putExtra("PARA", m_strPrefix + "|" + strValue);
		setResult(RESULT_OK, data);
		finish();
	}

	private static String toHex(String strText, Charset charset) {
		StringBuilder sb = new StringBuilder();
		for (byte b : strText.getBytes(charset)) {
			// Masking gives the unsigned byte value, so each byte prints as exactly two hex
			// digits, e.g. -1 becomes FF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
