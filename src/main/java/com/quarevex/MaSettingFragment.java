/*
 * Settings screen fragment: each row either opens another activity or a dialog, the push row
 * toggles notifications, and the exit button turns push off before leaving the app. Toggling push
 * saves the choice locally and queues a Login task that carries the new PushEn flag. Exiting sends
 * a PushEnable request with PushEn false, shows a wait dialog and starts a 20 second timer. The
 * app then exits on whichever comes first: the PushEnable reply arriving through m_handler, or the
 * timer firing on m_timeoutHandler. The m_bIsPushSetting flag makes only a Login reply that
 * follows a toggle made here show a result toast.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaAccountInfoActivity;
import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.panel.MaGestureLockManageActivity;
import com.activity.panel.MaWifiSmartConfigActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.ndk.manage.NetManage;
import com.ndk.manage.TaskDispatcher;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTask;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingFragment extends MaBaseFragment implements View.OnClickListener {

    private ImageView m_ivPushSwitch;
    private boolean m_bIsPushOn;//推送开关，true为开启，false为关闭
    private boolean m_bIsPushSetting;//正在设置推送状态
    private Context m_context;

    private LoadingDialog m_dialogWait;
    /**
     * Delay in milliseconds (20000) before m_timeoutHandler exits the app if no PushEnable reply
     * has arrived.
     */
    private final int TIMEOUT_TIME = 20 * 1000;
    /**
     * Message code queued on m_timeoutHandler; removing it cancels the pending forced exit.
     */
    private final int HANDLE_WHAT = 100;
    /**
     * Kept so onClick can dismiss the Wi-Fi dialog when its tv_ap or tv_smart entry is tapped; it
     * is null until showConfigureWifiDialog has run.
     */
    private AlertDialog m_dialogConfigureWifi;

    public static MaSettingFragment newInstance() {
        MaSettingFragment fragment = new MaSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getVersionName, the dialogs and every Intent use m_context, so they depend on this
        // assignment in onCreateView.
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_setting, container, false);

        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        String versionName = getVersionName();
        // Produces the description string followed by, for example, "V1.2", or by nothing if the
        // package lookup failed.
        tvVersion.setText(getString(R.string.app_description) + versionName);

        ButtonUtil.setRelativeLayout(view, R.id.rl_local_video, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_local_shot_screen, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_wifi, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_push_switch, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_change_pwd, this);
        RelativeLayout rlAbout = ButtonUtil.setRelativeLayout(view, R.id.rl_about, this);
        ButtonUtil.setButtonListener(view, R.id.btn_exit, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_change_gesture_lock_pwd, this).setVisibility(View.VISIBLE);

        // The about row is still wired to onClick but hidden, so its branch is not reachable from
        // this screen.
        rlAbout.setVisibility(View.GONE);
        ButtonUtil.setRelativeLayout(view, R.id.rl_account_info, this).setVisibility(View.VISIBLE);

        m_ivPushSwitch = (ImageView) view.findViewById(R.id.iv_push_switch);
        // Must run after m_ivPushSwitch is found, because getSwitchState sets that view's image.
        getSwitchState();

        // Shown by reqPushEnable; cancelling it removes the queued timeout, so a cancelled exit no
        // longer quits the app.
        m_dialogWait = new LoadingDialog(m_context);
        m_dialogWait.setCanceledOnTouchOutside(false);
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //退出后，停止timeout的handler状态
                if (m_timeoutHandler != null) {
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                }
            }
        });

        View ivLogo = view.findViewById(R.id.iv_logo);
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    @Override
    public void registerHandler() {

        // Without this registration, PushEnable and Login replies never reach m_handler, and the
        // exit would depend on the timeout alone.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * 获取版本号名称
     */
    private String getVersionName() {
        PackageManager manager = m_context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(m_context.getPackageName(), 0);
            name = "V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取Switch按钮的状态，是开还是关？
     */
    private void getSwitchState() {
        m_bIsPushOn = SharedPreferencesUtil.isPushSwitch();
        m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Branches that open dialogs leave this null; only branches that set an Intent reach
        // startActivity below.
        Intent intent = null;
        if (i == R.id.rl_push_switch) {
            // The new state is shown and saved before the server request and is not reverted if
            // that request fails.
            m_bIsPushOn = !m_bIsPushOn;
            m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
            SharedPreferencesUtil.savePushSwitch(m_bIsPushOn);

            regCtrlPushEn(m_bIsPushOn);

        } else if (i == R.id.btn_exit) {
            quitDialog();

        } else if (i == R.id.rl_change_pwd) {
            intent = new Intent(m_context, MaChangePasswordActivity.class);

        } else if (i == R.id.rl_about) {
            intent = new Intent(m_context, MaAboutActivity.class);

        } else if (i == R.id.rl_local_video) {
            intent = new Intent(m_context, MaLocalVideoActivity.class);

        } else if (i == R.id.rl_local_shot_screen) {
            intent = new Intent(m_context, MaLocalShotScreenActivity.class);
        } else if (i == R.id.rl_change_gesture_lock_pwd) {
            intent = new Intent(m_context, MaGestureLockManageActivity.class);
        } else if (i == R.id.rl_wifi) {

            showConfigureWifiDialog();

        } else if (i == R.id.tv_smart) {
            // tv_smart and tv_ap live inside the Wi-Fi dialog, whose views call back into this
            // onClick, so that dialog is closed before the chooser opens.
            m_dialogConfigureWifi.dismiss();
            showSelectWifiConfigDialog();

        } else if (i == R.id.rl_account_info) {
            intent = new Intent(m_context, MaAccountInfoActivity.class);

        } else if (i == R.id.tv_ap) {
            m_dialogConfigureWifi.dismiss();
            showSelectWifiApDialog();

        }
        if (intent != null) {

            startActivity(intent);
        }
    }

    private void showSelectWifiApDialog() {
        // Item order is significant: index 0 (blue host) and index 1 (color host) map to the cases
        // in the switch below.
        String[] items = new String[]{getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaApConfigActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showSelectWifiConfigDialog() {
        String[] items = new String[]{getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaWifiSmartConfigActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showConfigureWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);

        View view = View.inflate(m_context, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, R.id.tv_ap, this);
        ViewUtil.setViewListener(view, R.id.tv_smart, this);
        view.findViewById(R.id.tv_no_configure).setVisibility(View.GONE);
        // setView with zero spacing is applied after create, on the AlertDialog itself rather than
        // on the builder.
        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    private void regCtrlPushEn(boolean isPushEn) {
        // Marks a toggle as pending, so the matching Login reply in m_handler shows a toast.
        m_bIsPushSetting = true;
        StructNetInfo info = new StructNetInfo();
        // Points NetManage at the stored registration domain and port before the task is queued.
        info.setDomain(SharedPreferencesUtil.getRegAddress());
        info.setPort(SharedPreferencesUtil.getRegPort());
        NetManage.getSingleton().setNetInfo(info);

        String identity = DeviceUuidFactory.getDeviceUuid();
        HashMap<String, String> hashMap = new HashMap<>();
        // Each value is encoded by the XmlDevice setter that matches its type: string, password,
        // 32-bit integer or boolean.
        hashMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hashMap.put("Psw", XmlDevice.setPwdValue(SharedPreferencesUtil.getPassword()));
        hashMap.put("RegType", XmlDevice.setStrValue("android"));
        hashMap.put("IdentityId", XmlDevice.setStrValue(identity));
        hashMap.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
        hashMap.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));

        hashMap.put("PushEn", XmlDevice.setBolValue(isPushEn));
        hashMap.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));


        StructTask task = new StructTask();
        // The third label "Login" is what m_handler later matches as the last label of the reply.
        task.setCmd(1);
        task.setSecondLabel("Pat");
        task.setThirdLabel("Login");
        task.setMapLabel(hashMap);
        task.setResId(R.array.Login);
        TaskDispatcher.getInstance().addTask(task);
    }

    /**
     * 退出提示对话框
     */
    private void quitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage(R.string.all_decided_to_quit);
        builder.setTitle(R.string.all_tips);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is closed before reqPushEnable opens the wait dialog in its place.
                dialog.cancel();
                reqPushEnable();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // A wait dialog still showing when the view goes away is dismissed here.
        if (m_dialogWait.isShowing())
            m_dialogWait.dismiss();
        super.onDestroyView();
    }

    /**
     * Receives replies from NetManage; it always returns false, so the message is never marked as
     * handled.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            // Only code MsgDefined.CMD_XML carries a StructDocument; other messages are left alone.
            if (what != MsgDefined.CMD_XML)
                return false;
            StructDocument structDocument = (StructDocument) msg.obj;

            Document document = structDocument.getDocument();
            String[] arrayLabels = structDocument.getArrayLabels();
            // The last label tells which request this reply answers, for example "PushEnable" for
            // the exit request or "Login" for the push toggle.
            String third = arrayLabels[arrayLabels.length - 1];
            if ("PushEnable".equals(third)) {
                // Acts only while the wait dialog is showing; if the user cancelled the dialog, a
                // late reply does not exit the app.
                if (m_dialogWait.isShowing()) {
                    m_dialogWait.cancel();
                    // Removing the timeout first prevents the timer from calling exitApp a second
                    // time.
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                    AppUtil.exitApp(getActivity());
                }
            } else if ("Login".equals(third) && m_bIsPushSetting) {
                m_bIsPushSetting = false;
                XmlDevice.showXmlResultToastTips(document, arrayLabels);
            }
            return false;
        }
    });

    private void reqPushEnable() {
        m_dialogWait.show();
        // The timer starts together with the dialog, so the app exits after 20 s even if no reply
        // ever comes.
        m_timeoutHandler.sendEmptyMessageDelayed(HANDLE_WHAT, TIMEOUT_TIME);

        HashMap<String, String> hashMap = new HashMap<>();
        // Sends PushEn false so that push is disabled for this device before the app exits.
        hashMap.put("PushEn", XmlDevice.setBolValue(false));
        hashMap.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        hashMap.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
        hashMap.put("RegType", XmlDevice.setStrValue("android"));
        hashMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));

        // Builds the Pat/PushEnable request with the P2p resource array and sends it directly
        // through reqTap, not through TaskDispatcher.
        byte[] bytes = XmlDevice.setSimplePara("Pat", "PushEnable", hashMap, R.array.P2p);
        NetManage.getSingleton().reqTap(bytes, TapDefined.CMD_PUSH_ENABLE);
    }

    private Handler m_timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Exits on any message; within this fragment only HANDLE_WHAT is sent here, delayed by
            // TIMEOUT_TIME.
            AppUtil.exitApp(getActivity());
            return false;
        }
    });
}
