/*
 * Shows the settings list for one device and either opens a detail screen or sends a device
 * command from it. onCreate fills two parallel lists: row labels for the adapter and target
 * activity classes. The click listener maps a row position either to a screen or, for the last
 * four rows, to a confirmation dialog or request. Requests are built by XmlDevice and sent through
 * the NetManage singleton. Replies arrive later on m_handler, which picks a branch by the reply's
 * last label and closes the shared loading dialog, so the handler must stay registered while a
 * request is outstanding.
 */
package com.activity.hebi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaDeviceInfoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingWifiActivity;
import com.adapter.AdapterSimpleEdit;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class HbSettingActivity extends MaBaseActivity {
    /**
     * Target screen for each row, kept index-aligned with the adapter's item list so that a
     * clicked position can be used directly as an index here.
     */
    private List<Class<?>> m_listClass;
    /**
     * Device id read from the IT_DEV_ID extra; it is forwarded to every detail screen and placed
     * in every command request.
     */
    private String m_strDevId;
    /**
     * Device type from IT_DEV_TYPE, 0 when the extra is absent; it is only forwarded to detail
     * screens, never sent in a request.
     */
    private long m_s64DevType;
    private int m_s32UserType;
    /**
     * Shared progress indicator. It is shown when a request goes out and dismissed by m_handler
     * when a reply with a matching node name comes back, or in onDestroy.
     */
    private LoadingDialog m_loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);
        setTitle(R.string.title_setting);
        setBackButton();
        // Registered before any row can be clicked, so a reply to the first request can already be
        // delivered to this screen.
        NetManage.getSingleton().registerHandler(m_handler);
        ListView lv_setting = (ListView) findViewById(R.id.lv_setting);
        Intent intent = getIntent();
        // getStringExtra yields null when the extra is missing, and that null then flows unchanged
        // into the forwarded intents and the XML requests.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
        m_s32UserType = SharedPreferencesUtil.getUserType();
        // Each add to listItem is paired with an add to m_listClass. Breaking that pairing makes a
        // row open the wrong screen, or makes get throw IndexOutOfBoundsException for a row
        // without a class.
        List<StructEditItem> listItem = new ArrayList<StructEditItem>();
        m_listClass = new ArrayList<Class<?>>();
        /* 外围设备 */
        listItem.add(new StructEditItem(getString(R.string.peripheral_dev), null, 7));
        m_listClass.add(MaPeripheralDevActivity.class);
        /* 网络设置 */
        listItem.add(new StructEditItem(getString(R.string.setting_network_wifi), null, 7));
        m_listClass.add(SettingWifiActivity.class);
        /* 音量设置 */
        listItem.add(new StructEditItem(getString(R.string.setting_volume), null, 7));
        m_listClass.add(MaSettingVolumeActivity.class);
        /* 中心设置 */
        listItem.add(new StructEditItem(getString(R.string.setting_center), null, 7));
        m_listClass.add(SettingCenterNetActivity.class);
        /* 系统设置 */
        listItem.add(new StructEditItem(getString(R.string.setting_system), null, 7));
        m_listClass.add(SettingSystemActivity.class);
        /* 查看版本 */
        listItem.add(new StructEditItem(getString(R.string.setting_version_info), null, 7));
        m_listClass.add(MaDeviceInfoActivity.class);
        /* 查看日志 */
        listItem.add(new StructEditItem(getString(R.string.all_log), null, 7));
        m_listClass.add(SettingPanelLogActivity.class);
        /* 关机 */
        listItem.add(new StructEditItem(getString(R.string.all_shut_down), null, 7));
        m_listClass.add(SettingCenterNetActivity.class);
        /* 重启 */
        listItem.add(new StructEditItem(getString(R.string.setting_reboot), null, 7));
        m_listClass.add(SettingCenterNetActivity.class);
        /* 恢复出厂设置 */
        listItem.add(new StructEditItem(getString(R.string.open_event_factory_def), null, 7));
        m_listClass.add(SettingCenterNetActivity.class);
        /* 设备升级 */
        listItem.add(new StructEditItem(getString(R.string.setting_dev_update), null, 7));
        m_listClass.add(SettingCenterNetActivity.class);
        // The adapter receives listItem in the same order as m_listClass, which is what makes the
        // position-based lookup in the click listener valid.
        lv_setting.setAdapter(new AdapterSimpleEdit(this, listItem));
        lv_setting.setOnItemClickListener(m_onItemClickListener);
        /* 实例化加载提示框 */
        m_loadingDialog = new LoadingDialog(HbSettingActivity.this);
    }

    // Back from a row's screen, the command replies (reboot, reset, update) come here again.
    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            // Positions are compared from the end of the list. With the eleven rows built in
            // onCreate, size is 11. Position 10 checks for an update, 9 asks about a factory
            // reset, 8 about a reboot, 7 about shutdown, and 0 to 6 open screens.
            if (s32Position == m_listClass.size() - 1) {
                /* 检测设备更新 */
                reqDetectDevUpdate(m_strDevId);
            } else if (s32Position == m_listClass.size() - 2) {
                /* 恢复出厂设置 */
                showFactoryResetDialog();
            } else if (s32Position == m_listClass.size() - 3) {
                /* 重启 */
                showResetDevDialog();
            } else if (s32Position == m_listClass.size() - 4) {
                /* 关机 */
                showSureShutDownDialog();
            } else {
                // Positions 0 to 6 index m_listClass directly; the device id and type are
                // forwarded under the same extra keys this screen was started with.
                Intent intent = new Intent(HbSettingActivity.this, m_listClass.get(s32Position));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        }
    };

    /*
     * 启动重启询问框
     */
    private void showResetDevDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips).setMessage(R.string.setting_reboot_check)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // The request is only sent after the user confirms; the cancel button
                        // closes the dialog and sends nothing.
                        reqResetDev(m_strDevId);
                        m_loadingDialog.show();
                    }
                })
                .setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /*
     * 启动恢复出厂设置询问框
     */
    private void showFactoryResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips).setMessage(R.string.setting_factory_reset)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        reqFactoryReset(m_strDevId);
                        m_loadingDialog.show();
                    }
                })
                .setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /*
     * 启动恢复出厂设置
     */
    private void reqFactoryReset(String strDevId) {
        m_loadingDialog.show();
        // The request names the device, the Host section and the FactoryReset command; its reply
        // comes back with FactoryReset as its last label and is handled in m_handler.
        byte[] bArrSend = XmlDevice.setSimplePara(strDevId, "Host", "FactoryReset");
        // Every device command in this screen is sent with the same request value, TapDefined.CMD_SMART_HOME.
        NetManage.getSingleton().reqTap(bArrSend, TapDefined.CMD_SMART_HOME);
    }

    /*
     * 启动重启设备
     */
    private void reqResetDev(String strDevId) {
        m_loadingDialog.show();
        HashMap<String, String> option = new HashMap<String, String>();
        // Reset carries one option, Ret, set to XmlDevice's encoding of the boolean true.
        option.put("Ret", XmlDevice.setBolValue(true));
        byte[] bArrSend = XmlDevice.setSimplePara(strDevId, "Host", "Reset", option);
        NetManage.getSingleton().reqTap(bArrSend, TapDefined.CMD_SMART_HOME);
    }

    /*
     * 检测设备更新
     */
    private void reqDetectDevUpdate(String strDevId) {
        m_loadingDialog.show();
        // Asks only for the Update field, which m_handler reads from the CheckUpdate reply to
        // choose between the update dialog and the already-latest tip.
        byte[] bArrSend = XmlDevice.setSimpleParaOrderly(strDevId, "Client", "CheckUpdate", new String[]{"Update"});
        NetManage.getSingleton().reqTap(bArrSend, TapDefined.CMD_SMART_HOME);
    }

    /*
     * 设备更新 - 立即更新
     */
    private void reqDevUpdate(String strDevId) {
        m_loadingDialog.show();
        // Sent with an empty option map, so the Update command carries no parameters; its reply is
        // matched by the node name Update.
        byte[] bArrSend = XmlDevice.setSimplePara(strDevId, "Client", "Update", new HashMap<String, String>());
        NetManage.getSingleton().reqTap(bArrSend, TapDefined.CMD_SMART_HOME);
    }

    /**
     * Shown after a successful Update reply. Back and outside touches do not close it; only the
     * confirm button does.
     */
    private void showPromptDevUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_prompt_dev_update);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /* 启动是否升级询问框 */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_dev_detected_latest_version);
        builder.setCancelable(false);
        /* 立即更新 */
        builder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                /* 设备更新 */
                reqDevUpdate(m_strDevId);
            }
        });
        /* 稍后更新 */
        builder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /*
     * 启动关机询问框
     */
    private void showSureShutDownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips).setMessage(R.string.setting_shut_down)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        m_loadingDialog.show();
                        // Shutdown is built by XmlDevice.hostShutDown rather than setSimplePara;
                        // its reply is matched by the node name ShutDown.
                        byte[] byDevReq = XmlDevice.hostShutDown(m_strDevId);
                        NetManage.getSingleton().reqTap(byDevReq, TapDefined.CMD_SMART_HOME);
                    }
                })
                .setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only CMD_XML messages are handled here; any other what value falls through to
            // default and is ignored.
            switch (msg.what) {
                case MsgDefined.CMD_XML: {
                    StructDocument stDoc = (StructDocument) msg.obj;
                    Document document = stDoc.getDocument();
                    String[] strArrLabels = stDoc.getArrayLabels();
                    // The last label names the command the reply answers; for example, a reply
                    // whose labels end in CheckUpdate takes the first branch. A name not listed
                    // below is ignored and leaves the loading dialog as it is.
                    String strNodeName = strArrLabels[strArrLabels.length - 1];
                    if ("CheckUpdate".equals(strNodeName)) {
                        // Each branch first dismisses the loading dialog, guarded by isShowing, so
                        // a reply that arrives with no dialog open is still handled.
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (true == XmlDevice.parseReqIsSuccess(document, strArrLabels)) {
                            // For a successful check, parseThird gives a map of fields, and Update
                            // holds T for a newer version or F for an already current one. Any
                            // other value, including a missing field, is reported as a control
                            // failure.
                            Map<String, String> map = XmlDevice.parseThird(document);
                            String strResult = XmlDevice.getStrValue(map.get("Update"));
                            if ("T".equals(strResult)) {
                                /* 有更新版本 */
                                showDialog();
                            } else if ("F".equals(strResult)) {
                                /* 已是最新版本 */
                                ToastUtil.showTips(R.string.setting_dev_already_latest_version);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            // A reply that parseReqIsSuccess rejects gets the same failure tip as
                            // an unknown Update value.
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("Update".equals(strNodeName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (true == XmlDevice.parseReqIsSuccess(document, strArrLabels)) {
                            showPromptDevUpdateDialog();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("Reset".equals(strNodeName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        // Reset, FactoryReset and ShutDown need no follow-up step, so their result
                        // is only reported through XmlDevice's toast helper.
                        XmlDevice.showXmlResultToastTips(document, strArrLabels);
                    } else if ("FactoryReset".equals(strNodeName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        XmlDevice.showXmlResultToastTips(document, strArrLabels);
                    } else if ("ShutDown".equals(strNodeName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        XmlDevice.showXmlResultToastTips(document, strArrLabels);
                    }
                }
                break;
                default:
                    break;
            }
            // Returning false leaves the message unmarked as handled, so the Handler's own
            // handleMessage also runs; this Handler does not override it.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies that come after this screen is gone no longer reach it.
        NetManage.getSingleton().unregisterHandler(m_handler);
        // Dismissing here keeps a loading dialog that is still showing from outliving the window
        // it is attached to.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
        }
    }
}
