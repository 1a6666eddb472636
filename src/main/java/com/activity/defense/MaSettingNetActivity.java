/*
 * Reads the device's basic network settings with an XML "GetNetPara" request and lists the fields
 * present in the reply. It writes them back with "SetNetPara". The device id comes from the
 * launching intent. Replies arrive on m_handler as documents, and the last label of each reply
 * names the command it answers. Edits from MaEditParaActivity or from the adapter's inline
 * callback go into both the row and m_hmLabel, and the whole map is what a save sends. Unless Dhcp
 * is "BOL|F", a save first asks the user to confirm, because the device needs a reboot afterwards.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingNetActivity extends MaBaseActivity {
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private ListView m_lvSetting;
    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * Label-to-value map from the last successful GetNetPara reply, replaced wholesale on each
     * one. It stays null until then, which makes Save do nothing.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * Runs parallel to m_arrayLabel: index i holds the display name for XML label i.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private boolean m_bIsEdit;
    /**
     * Device id read from the launching intent's "IT_DEV_ID" extra. It addresses both the Get and
     * Set requests.
     */
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_basic);
        setBackButton();
        
        m_ivLoading = findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        
        m_lvSetting = findViewById(R.id.lv_setting_system);
        m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
        m_listStructXmlParam = new ArrayList<>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int s32Position, long arg3) {
                // Taps are ignored until a GetNetPara reply has filled the list, and for rows
                // whose type is not 1.
                if(m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 1){//加载完成才能点击
                    Intent intent = new Intent(MaSettingNetActivity.this, MaEditParaActivity.class);
                    //列表数据和点击传递的position 保持一致  标题和 选中的参数 取下标为s32Position 的值传值过去
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    // The row position is the request code, so onActivityResult can update the
                    // same row.
                    startActivityForResult(intent, s32Position);
                }
            }
        });
        // nWhat 0 stores an inline edit in its row and under the row's label, so the next Set
        // request includes it.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String mMsg) {
				if(nWhat == 0)
				{
					m_listStructXmlParam.get(s32Position).setXmlVal(mMsg);
					m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), mMsg);
				}
			}
		});

        // Registered before the request is sent, so the reply reaches this screen.
        NetManage.getSingleton().registerHandler(m_handler);
        HashMap<String, String> param = new HashMap<String, String>();
        String offset = "0";
        // Reads from offset 0, which is the value of the string "0" parsed.
        param.put("Offset", XmlDevice.setS32Value(Integer.parseInt(offset)));
        byte[] byOut = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetNetPara", param, m_arrayLabel);
        // Sent as a smart-home tap command. Loading shows until a CMD_XML reply arrives.
        NetManage.getSingleton().reqTap(byOut, TapDefined.CMD_SMART_HOME);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registers m_handler with NetManage again on return from the editor, so later replies
        // come back here.
        NetManage.getSingleton().registerHandler(m_handler);
        if (resultCode == Activity.RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            // Stored under the row's XML label, not its display name, because that is the key the
            // Set request reads.
            m_hmLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
        
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int nId = v.getId();
            if (nId == R.id.btn_right)
            {
            	// Save is ignored when no GetNetPara reply has loaded the map yet.
            	if(m_hmLabel != null)
            	{
            		//DHCP关闭时直接设置,否则先提示设置后需重启
            		if(m_hmLabel.get("Dhcp") != null && m_hmLabel.get("Dhcp").equals("BOL|F"))
            		{
            			byte[] byOut = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara",
                            m_hmLabel, m_arrayLabel);
                            NetManage.getSingleton().reqTap(byOut, TapDefined.CMD_SMART_HOME);
                            changeState(1);     
            		}else {
            			showDhcpTipsDialog();      		
            		}
            	}
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	// Only code MsgDefined.CMD_XML carries a reply document. Other messages are ignored and leave the
        	// loading state on.
        	if(msg.what != MsgDefined.CMD_XML)
        	{
        		return false;
        	}
        	StructDocument structDocument = (StructDocument) msg.obj;
        	Document doc = structDocument.getDocument();
        	// The last label names the command answered, for example "GetNetPara".
        	String[] arrayLabel = structDocument.getArrayLabels();
        	String strLabel = arrayLabel[arrayLabel.length - 1];
            // Loading ends for every MsgDefined.CMD_XML reply, including failed ones.
            changeState(2);
            if("GetNetPara".equals(strLabel))
            {
            	 // A failed read leaves the previous rows and m_bIsEdit as they were.
            	 if(XmlDevice.parseReqIsSuccess(doc, arrayLabel))
                 {
                	 m_hmLabel = XmlDevice.parseThird(doc);
                	 m_listStructXmlParam.clear();
                     for(int index = 0; index < m_arrayLabel.length; index++)
                     {
                         // Rows are made only for labels present in the reply with a value. If the
                         // second label is absent, list position 1 holds the third label, so each
                         // row keeps its own label for later lookups.
                         if(m_hmLabel.containsKey(m_arrayLabel[index]) && m_hmLabel.get(m_arrayLabel[index]) != null)
                         {
                        	// 存放所有的值
                             StructXmlParam structXmlParam = new StructXmlParam();          
                             structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[index]));
                             structXmlParam.setOptionName(m_arrayOption[index]);
                             structXmlParam.setLabel(m_arrayLabel[index]);
                             m_listStructXmlParam.add(structXmlParam);
                         }
                     }
                     m_adapterXmlParam.notifyDataSetChanged();
                     m_bIsEdit = true;//加载完成才能点击
                 }
            }
            else if("SetNetPara".equals(strLabel))
            {
            	 // Success or failure of the write is shown by XmlDevice as a toast built from the
            	 // reply.
            	 XmlDevice.showXmlResultToastTips(doc, arrayLabel);
            }
            return false;
        }
    });
    
    /**
     * Asks the user to confirm a save that needs a device reboot. Nothing is sent unless the user
     * confirms.
     */
    private void showDhcpTipsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
        // The button labelled with all_sure sits in the negative slot and is the one that sends
        // the Set request. The positive slot holds the button that only closes the dialog.
        builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
                byte[] byOut = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara",
                        m_hmLabel, m_arrayLabel);
                NetManage.getSingleton().reqTap(byOut, TapDefined.CMD_SMART_HOME);
                changeState(1);
            }
        });
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * State 1 shows the spinner and hides Save while a request is pending. State 2 hides the
     * spinner and shows Save again. Other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
