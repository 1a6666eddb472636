/*
 * Keeps a list of saved logins, each stored as one joined string of account, password and service
 * code. On start the stored set from SharedPreferencesUtil is copied into a list, and that list
 * backs the ListView. Tapping a row opens an edit dialog filled from that entry, the title bar's
 * add icon opens the same dialog empty, and a long press asks whether to delete. After each save
 * or delete the set is written back and the current account, password and custom id preferences
 * are updated to match.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaAccountManagerActivity extends Activity {

	/**
	 * Ordered rows shown by the adapter; row positions index this list directly in the edit and
	 * delete paths.
	 */
	private List<String> m_listAccountInfos;
	private Dialog m_dialogAdd;
	/**
	 * The same entries in the form that is persisted; every change rebuilds or updates it so it
	 * stays in step with the list.
	 */
	private Set<String> m_setAccountInfos;
	/**
	 * These three fields are reassigned each time the add/edit dialog is built, so verifyInput
	 * reads the fields of the most recently opened dialog.
	 */
	private EditText m_etAccount;
	private EditText m_etPass;
	private EditText m_etServiceCode;

	private AccountsAdapter m_accountsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 需要设置这个flag contentView才能延伸到状态栏
		setContentView(R.layout.activity_ma_account_manager);

		// 初始化标题栏
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_account_manager);

		// 初始化列表
		m_listAccountInfos = new ArrayList<>();
		m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();// 使用集合存储数据,避免重复存储
		// Nothing stored yet yields null here, so an empty set is used instead and the later add,
		// remove and clear calls work.
		if (m_setAccountInfos == null) {
			m_setAccountInfos = new HashSet<>();
		}
		// Rows start in whatever order the set iterates; only later adds control order, by
		// inserting at the top.
		m_listAccountInfos.addAll(m_setAccountInfos);

		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageResource(R.drawable.all_add_white);

		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		ListView lvAccount = (ListView) findViewById(R.id.lv_account);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// A non-negative position puts the dialog in edit mode for that row.
				showAddAccountDialog(s32Position);
			}
		});

		lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
				showDeleteAccountDialog(s32Position);
				// Returning true consumes the long press, so the edit dialog does not also open.
				return true;
			}
		});
		m_accountsAdapter = new AccountsAdapter();
		lvAccount.setAdapter(m_accountsAdapter);
	}

	/**
	 * Reads straight from m_listAccountInfos; getView inflates a fresh row on every call and shows
	 * only the account part, index 0 of the split entry.
	 */
	class AccountsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int s32Position) {
			return m_listAccountInfos.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View convertView, ViewGroup parent) {
			View view = View.inflate(MaAccountManagerActivity.this, R.layout.item_account_add_account, null);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			tvAccount.setText(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(s32Position))[0]);
			return view;
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32ViewId = v.getId();
			switch (s32ViewId) {
			case R.id.tv_back:
				finish();
				break;

			case R.id.iv_more:
				// Position -1 means add mode, both here and in verifyInput.
				showAddAccountDialog(-1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * @method:showAddAccountDialog
	 * @description:显示添加账号的对话框
	 */
	private void showAddAccountDialog(final int s32Position) {
		View layout = View.inflate(this, R.layout.dialog_add_account, null);
		m_etAccount = (EditText) layout.findViewById(R.id.et_phone);
		m_etPass = (EditText) layout.findViewById(R.id.et_pass);
		m_etServiceCode = (EditText) layout.findViewById(R.id.et_service_code);
		// Edit mode expects the split entry to have at least three parts: account at index 0,
		// password at 1 and service code at 2.
		if (s32Position >= 0) {
			TextView tvHint = (TextView) layout.findViewById(R.id.tv_hint);
			tvHint.setText(R.string.account_change_account);
			String strData = m_listAccountInfos.get(s32Position);
			String[] arrayData = SharedPreferencesUtil.splitAccountInfo(strData);
			
			m_etAccount.setText(arrayData[0]);
			m_etAccount.setSelection(arrayData[0].length());
			m_etPass.setText(arrayData[1]);
			m_etServiceCode.setText(arrayData[2]);
		} else {
			// Add mode fills in the current login custom id, turned into text by the string
			// concatenation.
			m_etServiceCode.setText(SharedPreferencesUtil.getLoginCustomId() + "");
		}
		// 添加点击事件
		ButtonUtil.setButtonListener(layout, R.id.btn_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the dialog is built, so saving applies to the row
				// that opened it.
				verifyInput(s32Position);
			}
		});
		// 将布局设置给Dialog
		m_dialogAdd = new Dialog(this, R.style.BaseDialogStyle);
		// A touch outside the dialog does not dismiss it; a successful save in verifyInput does.
		m_dialogAdd.setCanceledOnTouchOutside(false);
		m_dialogAdd.setContentView(layout);
		m_dialogAdd.show();// 显示对话框
	}

	/**
	 * @method:verifyInput
	 * @description:验证输入的数据是否合法
	 */
	private void verifyInput(int s32Position) {
		String strAccount = m_etAccount.getText().toString().trim();
		String strPass = m_etPass.getText().toString().trim();
		String strServiceCode = m_etServiceCode.getText().toString().trim();
		// All three trimmed fields must be non-empty; otherwise a tip is shown and the dialog
		// stays open for correction.
		if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPass) || TextUtils.isEmpty(strServiceCode)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else {
			m_dialogAdd.dismiss();
			String strAccInfo = SharedPreferencesUtil.joinAccountInfo(strAccount, strPass, strServiceCode);

			if (s32Position >= 0) {// 修改账号，remove后再add进列表原位置
				m_listAccountInfos.remove(s32Position);
				m_listAccountInfos.add(s32Position, strAccInfo);

				// The set is rebuilt from the list because a plain add would leave the entry's old
				// string behind.
				m_setAccountInfos.clear();// 将集合清空，再将列表中的数据添加到集合中
				m_setAccountInfos.addAll(m_listAccountInfos);
			} else {
				// Removing an equal string first moves an existing identical entry to the top
				// instead of duplicating it. For example, adding B to [A, B] gives [B, A].
				m_listAccountInfos.remove(strAccInfo);
				m_listAccountInfos.add(0, strAccInfo);
				m_setAccountInfos.add(strAccInfo);
			}
			m_accountsAdapter.notifyDataSetChanged();

			// The new or edited entry also becomes the current login, with the service code stored
			// as an int.
			SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
			SharedPreferencesUtil.saveAccount(strAccount);
			SharedPreferencesUtil.savePassword(strPass);
			SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(strServiceCode));
		}
	}

	/**
	 * @method:showDeleteAccountDialog
	 * @description:显示删除账号的对话框
	 */
	private void showDeleteAccountDialog(final int s32Position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAccountManagerActivity.this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.account_del_account);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The set entry must be removed before the list entry, because its string is read
				// from the list by position.
				m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
				m_listAccountInfos.remove(s32Position);
				m_accountsAdapter.notifyDataSetChanged();
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
				// The first remaining row becomes the current login. With no rows left, account
				// and password are cleared and the custom id is set to 1.
				if (m_listAccountInfos.size() > 0) {
					SharedPreferencesUtil.saveAccount(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[0]);
					SharedPreferencesUtil.savePassword(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[1]);
					SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[2]));
				} else {
					SharedPreferencesUtil.saveAccount("");
					SharedPreferencesUtil.savePassword("");
					SharedPreferencesUtil.saveLoginCustomId(1);
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
