/*
 * Lists the files in the local video directory, plays a tapped one in a RealView above the list,
 * and deletes files either one at a time by long press or several at once in select mode. onCreate
 * only requests storage permissions; init builds the player, the list and the handlers after
 * requestPermissionsSuccess, and a refusal closes the activity. The parallel lists m_filePathes
 * and m_fileNames share positions with the list rows, and m_listSelectedPicsIndex holds the rows
 * checked in select mode, which AdapterReplay.getView reads. onDestroy closes audio and stops
 * playback when the player exists.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaLocalVideoActivity extends MaBaseActivity implements View.OnClickListener, PermissionInterface {
    /**
     * Container the player view is added to; also used to post the delayed audio start.
     */
    private LinearLayout  m_layoutVideo;
    private AdapterReplay m_adapter;
    /**
     * Player for local files; null until init runs, which onDestroy checks.
     */
    private RealView      m_realView;
    private TextView        m_tvBack;
    private Button        m_btnDelete;
    private Button       m_btnCancel;
    private ImageView      m_ivAudio;
    private ImageView     m_ivDelete;
    private boolean                     m_bIsSelectState;
    /**
     * Full paths of the listed files, index-aligned with m_fileNames and with the list rows.
     */
    private ArrayList<String>           m_filePathes;
    /**
     * Display names shown in each row; kept the same length and order as m_filePathes.
     */
    private ArrayList<String>           m_fileNames;
    /**
     * Row positions checked in select mode; cleared each time select mode is entered.
     */
    private List<Integer>               m_listSelectedPicsIndex;
    private PermissionHelper m_permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_video);
        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    /**
     * Builds the player with a new StructNetInfo, the seek bar shown and no border, and stretches
     * it across m_layoutVideo; init calls it before the list exists, so no row tap can reach a
     * null player.
     */
    private void createVideoView() {
        m_realView = new RealView(this);

        StructNetInfo netInfo = new StructNetInfo();
        m_realView.setNetInfo(netInfo);

        m_realView.setShowPlaySeekBar();
        m_realView.setShowBorder(false);
        m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // init may never have run if permission was refused, so the player can be null here; audio
        // is closed before playback stops.
        if( m_realView != null ) {
            m_realView.closeAudio();
            m_realView.stopPlayLocalFile();
        }
        super.onDestroy();
    }

    /**
     * Toggles a row's membership in the selection and swaps its check icon. Because index is an
     * Integer, remove matches by value: with [1, 3], tapping row 3 removes the value 3 and leaves
     * [1].
     */
    private void imageSelectedState(View view, Integer index){
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_image_selected_state);
        if(m_listSelectedPicsIndex.contains(index)){
            imageView.setImageResource(R.drawable.image_no_selected);
            m_listSelectedPicsIndex.remove(index);
        }else {
            imageView.setImageResource(R.drawable.image_selected);
            m_listSelectedPicsIndex.add(index);
        }
    }

    /**
     * Asks for confirmation before deleting one file. On confirm it deletes the file and removes
     * the path and the name by value from the two lists, which stay aligned because paths and
     * names from one directory listing are each unique, then refreshes the rows.
     */
    public void delVideoDialog(final String filePath, final String fileShowName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MaLocalVideoActivity.this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.android_host_delete) + "\n" + fileShowName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File file= new File(filePath);
                        // 删除单个文件
                        FileUtil.deleteFile(file);

                        m_filePathes.remove(filePath);
                        m_fileNames.remove(fileShowName);
                        m_adapter.notifyDataSetChanged();

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void init() {
        setTitle(R.string.setting_local_video);
        setBackButton();


        m_layoutVideo = (LinearLayout)findViewById(R.id.layout_video);
        ListView listOnline = (ListView)findViewById(R.id.lv_onlineFile);

        m_ivAudio = (ImageView)findViewById(R.id.iv_audio);

        createVideoView();

        m_filePathes = new ArrayList<String>();
        m_fileNames = new ArrayList<String>();

        // Each file in the directory becomes one row; a null listing from a missing or unreadable
        // directory leaves both lists empty.
        String dir = FileUtil.getLocalVideoPath();
        File[] files=new File(dir).listFiles();
        if(files!=null){
            for(int i=0;i<files.length;i++){
                File f= files[i];
                m_filePathes.add(f.getPath());
                m_fileNames.add(f.getName());
            }
        }
        listOnline.setAdapter(m_adapter = new AdapterReplay(this));
        listOnline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Outside select mode, any current playback and its audio are stopped before the
                // tapped file starts, and the audio icon is set to open ahead of the delayed
                // openAudio.
                if(m_bIsSelectState){
                    imageSelectedState(view, i);
                }else {
                    if( m_realView != null ) {
                        m_realView.closeAudio();
                        m_realView.stopPlayLocalFile();
                        m_realView.startPlayLocalFile(m_filePathes.get(i));
                        m_ivAudio.setImageResource(R.drawable.replay_open_audio);
                        // openAudio runs 500 ms later on the main thread, so it never races the
                        // close and stop of another tap or of onDestroy, and after onDestroy it
                        // finds no file playing.
                        m_layoutVideo.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                m_realView.openAudio();
                            }
                        }, 500);
                    }
                }
            }
        });

        listOnline.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press deletes a single file only outside select mode; playback is stopped
                // first since the file on screen may be the one deleted. Returning true keeps a
                // click from also firing.
                if(!m_bIsSelectState){
                    if (m_realView.isPlay()) {
                        m_realView.stopPlayLocalFile();
                    }
                    delVideoDialog(m_filePathes.get(i), m_fileNames.get(i));
                }
                return true;
            }
        });

        // Toggles sound on the player; the icon changes only when openAudio or closeAudio reports
        // success, so a failed call leaves the icon as it was.
        m_ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if( !m_realView.isAudio() ) {
                    if( m_realView.openAudio() ) {
                        m_ivAudio.setImageResource( R.drawable.replay_open_audio );
                    }
                }
                else {
                    if( m_realView. closeAudio() ) {
                        m_ivAudio.setImageResource( R.drawable.replay_close_audio );
                    }
                }
            }
        } );

        // The back text, the right button used as delete, the left button used as cancel and the
        // top delete icon all route to onClick.
        m_tvBack = (TextView) ViewUtil.setViewListener(this, R.id.tv_back, this);
        m_btnDelete = ButtonUtil.setButtonListener(this, R.id.btn_right, this);
        m_btnDelete.setText(R.string.all_del);
        m_btnCancel = ButtonUtil.setButtonListener(this, R.id.btn_left , this);
        m_ivDelete = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more , this );
        m_ivDelete.setImageResource(R.drawable.all_delete_white);
        m_ivDelete.setVisibility(View.VISIBLE);

        m_listSelectedPicsIndex = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel returns to browse mode and redraws so the check icons hide; the selection
            // list itself is cleared when select mode is next entered.
            case R.id.btn_left:
                m_bIsSelectState = false;
                m_btnCancel.setVisibility(View.GONE);
                m_tvBack.setVisibility(View.VISIBLE);
                m_ivDelete.setVisibility(View.VISIBLE);
                m_btnDelete.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
                break;
            case R.id.btn_right:
                // Deletes every checked file, then rebuilds both lists from a new directory
                // listing; the lists are not changed inside the loop, so each stored index still
                // names the file that was checked.
                if(m_listSelectedPicsIndex.size()!=0){
                    for(Integer index:m_listSelectedPicsIndex){
                        String filePath =  m_filePathes.get(index);
                        File f= new File(filePath);
                        FileUtil.deleteFile(f);
                    }
                    m_filePathes.clear();
                    m_fileNames.clear();

                    String dir = FileUtil.getLocalVideoPath();
                    File[] files=new File(dir).listFiles();
                    for(int i=0;i<files.length;i++){
                        File f= files[i];
                        m_filePathes.add(f.getPath());
                        m_fileNames.add(f.getName());
                    }
                    m_btnCancel.setVisibility(View.GONE);
                    m_tvBack.setVisibility(View.VISIBLE);
                    m_ivDelete.setVisibility(View.VISIBLE);
                    m_btnDelete.setVisibility(View.GONE);
                    // Leaving select mode hides every check icon on the redraw; the selection list
                    // is emptied when iv_more next enters select mode.
                    m_bIsSelectState = false;
                    m_adapter.notifyDataSetChanged();
                }else {
                    // With nothing checked only a hint is shown, and select mode stays on.
                    ToastUtil.showTips(R.string.video_select_hint);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                // Entering select mode stops any playback, since the playing file may be chosen
                // for deletion, swaps the toolbar for cancel and delete, and starts with an empty
                // selection.
                if (m_realView.isPlay()) {
                    m_realView.stopPlayLocalFile();
                }
                m_tvBack.setVisibility(View.GONE);
                m_ivDelete.setVisibility(View.GONE);
                m_btnCancel.setVisibility(View.VISIBLE);
                m_btnCancel.setText(R.string.all_cancel);
                m_btnDelete.setVisibility(View.VISIBLE);
                m_bIsSelectState = true;
                m_listSelectedPicsIndex.clear();
                m_adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Serves rows from m_fileNames; getItem returns the position itself, and callers index the two
     * lists directly.
     */
    class AdapterReplay extends BaseAdapter
    {
        private LayoutInflater          m_inflater = null;

        public AdapterReplay( Context context )
        {
            m_inflater = LayoutInflater.from( context );
        }

        @Override
        public int getCount()
        {
            return m_fileNames.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, so no icon state
         * carries over from another row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = m_inflater.inflate(R.layout.item_replay, null);

            TextView tvName = (TextView)view.findViewById( R.id.tv_name );
            tvName.setText( m_fileNames.get( position ) );

            ImageView ivImageSelectedState = (ImageView) view.findViewById(R.id.iv_image_selected_state);
            // The check icon is shown only in select mode, drawn from the selected indexes.
            ivImageSelectedState.setVisibility(m_bIsSelectState ? View.VISIBLE : View.GONE);
            ivImageSelectedState.setImageResource(m_listSelectedPicsIndex.contains(position) ? R.drawable.image_selected : R.drawable.image_no_selected);
            return view;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the helper returns true the result counts as handled and the default handling is
        // skipped.
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissionsSuccess() {
        init();
    }

    @Override
    public void requestPermissionsFail() {
        // Listing and playback need storage access, so a refusal shows a prompt and closes the
        // activity.
        ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
        finish();
    }

    @Override
    public String[] getPermissions() {
        // Read access lists and plays the files; write access is needed for deletes.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public int getPermissionsRequestCode() {
        // Code matched against the one handed back to onRequestPermissionsResult; the screenshot
        // screen uses the same value.
        return 10000;
    }
}
