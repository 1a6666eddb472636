/*
 * Shows the pictures found in the write directory as a grid, opens a tapped one full-size in
 * MaViewBigImageActivity, and lets the user check several and delete them. onCreate only asks for
 * storage permissions; the grid, lists and listeners are built in init once
 * requestPermissionsSuccess fires, and the activity closes if permission is refused. Browse and
 * select modes share the flag m_bIsSelectState, and the checked positions live in
 * m_listSelectedPicsIndex, which MyAdapter.getView reads to draw each check mark. Each mode change
 * resets the toolbar views and calls notifyDataSetChanged so the grid redraws.
 */
package com.activity.defense;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaLocalShotScreenActivity extends MaBaseActivity implements View.OnClickListener , PermissionInterface {

    /**
     * Raw result of listing the write directory; null when the listing fails, so it is copied into
     * m_listZoomPicsName only after a null check.
     */
    private String              m_strArrayPicsName[];
    /**
     * File names, in listing order, that back the grid; a grid position is an index into this
     * list.
     */
    private List<String>        m_listZoomPicsName;
    /**
     * Grid positions currently checked, stored as Integer values; emptied on entering or leaving
     * select mode and after a delete.
     */
    private List<Integer>       m_listSelectedPicsIndex;

    /**
     * Directory from which a delete also removes the file of the same name; names are appended to
     * it directly, so the string is expected to end with a separator.
     */
    public  String              m_strReadDir;
    /**
     * Directory that is listed to fill the grid and from which each thumbnail and each opened
     * picture path is built.
     */
    public  String              m_strWriteDir;

    private MyAdapter           m_adapter;

    private TextView            m_tvBack;
    private Button              m_btnSelectAll;
    private Button              m_btnCancel;
    private ImageView           m_ivDelete;
    private LinearLayout        m_layoutDelete;

    /**
     * True after select-all was pressed; decides whether the right button next checks every
     * picture or clears them all.
     */
    private boolean             m_bIsSelectAll;
    /**
     * True while the grid is in select mode, where taps toggle checks instead of opening a
     * picture.
     */
    private boolean             m_bIsSelectState;

    private PermissionHelper m_permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_shot_screen);
        m_permissionHelper = new PermissionHelper(this, this);
        // The helper answers through requestPermissionsSuccess or requestPermissionsFail, so no
        // view is set up here; every click handler is attached in init, so none can fire before it
        // has run.
        m_permissionHelper.requestPermissions();
    }

    /**
     * Runs only after permission is granted, because it lists the picture directory; it wires the
     * toolbar, loads the file names and attaches the adapter and the tap and long-press handlers.
     */
    private void init() {
        setTitle(R.string.setting_screen_shot);
        m_strReadDir = FileUtil.getPicPath();
        m_strWriteDir = FileUtil.getZoomPicture();
        GridView gridView = (GridView) findViewById(R.id.gv_image);

        m_tvBack            = (TextView) ViewUtil.setViewListener(this, R.id.tv_back, this);
        m_btnSelectAll      = ButtonUtil.setButtonListener(this, R.id.btn_right, this);
        m_btnCancel          = ButtonUtil.setButtonListener(this, R.id.btn_left , this);
        m_ivDelete          = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more , this );
        m_ivDelete.setImageResource(R.drawable.all_delete_white);
        m_ivDelete.setVisibility(View.VISIBLE);
        m_layoutDelete       = (LinearLayout) findViewById(R.id.layout_delete);
        ViewUtil.setViewListener(this, R.id.iv_delete , this );

        m_listZoomPicsName = new ArrayList<>();
        m_listSelectedPicsIndex = new ArrayList<>();

        File fileMenu = new File(m_strWriteDir);
        m_strArrayPicsName = fileMenu.list();
        // A missing or unreadable directory gives null here, leaving an empty grid instead of a
        // crash.
        if(m_strArrayPicsName!=null){
            for(String str:m_strArrayPicsName){
                m_listZoomPicsName.add(str);
            }
        }

        gridView.setAdapter(m_adapter = new MyAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode the tap toggles that cell's check; otherwise the full path of the
                // tapped picture goes to the viewer under the IT_DATA_KEY extra.
                if(m_bIsSelectState){
                    imageSelectedState(view, position);
                }else {
                    Intent intent = new Intent(MaLocalShotScreenActivity.this, MaViewBigImageActivity.class);
                    intent.putExtra("IT_DATA_KEY", m_strWriteDir+m_listZoomPicsName.get(position));
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any cell enters select mode; returning true consumes the event
                // so no click follows it.
                toSelectState();
                return true;
            }
        });
    }

    /**
     * Toggles one grid position in or out of the selection and swaps the cell's check icon to
     * match. The parameter is an Integer so that remove matches by value: with the list [0, 2],
     * tapping position 2 removes the value 2 and leaves [0], whereas remove(int) would look for
     * index 2 and throw.
     */
    private void imageSelectedState(View view, Integer index){
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_image_selected_state);
        if(m_listSelectedPicsIndex.contains(index)){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_no_selected));
            m_listSelectedPicsIndex.remove(index);
        }else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_selected));
            m_listSelectedPicsIndex.add(index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel leaves select mode: restores the browse toolbar, hides select-all and the
            // delete bar, clears the selection and redraws so the checks disappear.
            case R.id.btn_left:
                m_bIsSelectAll = false;
                m_bIsSelectState = false;
                m_btnCancel.setVisibility(View.GONE);
                m_tvBack.setVisibility(View.VISIBLE);
                m_ivDelete.setVisibility(View.VISIBLE);
                m_btnSelectAll.setText(R.string.all_select_all);
                m_btnSelectAll.setVisibility(View.GONE);
                m_layoutDelete.setVisibility(View.GONE);
                m_listSelectedPicsIndex.clear();
                m_adapter.notifyDataSetChanged();
                break;
            case R.id.btn_right:
                // Select-all fills in every position, so three pictures give [0, 1, 2]. getView
                // draws each check from this list when the grid next lays out.
                if(!m_bIsSelectAll){
                    m_bIsSelectAll = true;
                    m_adapter.notifyDataSetChanged();
                    m_listSelectedPicsIndex.clear();
                    for(int idx=0; idx < m_listZoomPicsName.size(); idx++){
                        m_listSelectedPicsIndex.add(idx);
                    }
                    m_btnSelectAll.setText(R.string.all_not_select_all);
                } else {
                    m_bIsSelectAll = false;
                    m_adapter.notifyDataSetChanged();
                    m_listSelectedPicsIndex.clear();
                    m_btnSelectAll.setText(R.string.all_select_all);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                toSelectState();
                break;
            // Deletes each checked picture from both directories, then rebuilds the name list from
            // a fresh listing so the grid matches what is left on disk.
            case R.id.iv_delete:
                if(m_listSelectedPicsIndex.size()!=0){
                    // The name list is not changed inside this loop, so each stored position still
                    // points at the name that was checked.
                    for(Integer index:m_listSelectedPicsIndex){
                        String strPicName =  m_listZoomPicsName.get(index);
                        String filePath = m_strWriteDir+strPicName;
                        File picFile = new File(filePath);
                        picFile.delete();

                        filePath = m_strReadDir+strPicName;
                        picFile = new File(filePath);
                        picFile.delete();
                    }
                    // After the rebuild the old positions no longer match the names, which is why
                    // the selection is cleared below before the redraw.
                    m_listZoomPicsName.clear();
                    File fileMenu = new File(m_strWriteDir);
                    m_strArrayPicsName = fileMenu.list();
                    for(String str:m_strArrayPicsName){
                        m_listZoomPicsName.add(str);
                    }
                    m_btnCancel.setVisibility(View.GONE);
                    m_tvBack.setVisibility(View.VISIBLE);
                    m_ivDelete.setVisibility(View.VISIBLE);
                    m_btnSelectAll.setVisibility(View.GONE);
                    m_layoutDelete.setVisibility(View.GONE);
                    m_bIsSelectState = false;
                    m_listSelectedPicsIndex.clear();
                    m_adapter.notifyDataSetChanged();
                }else {
                    // Delete with nothing checked only shows a hint and stays in select mode.
                    ToastUtil.showTips(R.string.video_select_hint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entered from a long press or the toolbar delete icon: starts with an empty selection and
     * select-all off, swaps the back and delete icons for cancel and select-all, shows the delete
     * bar, and redraws so every cell shows an empty check.
     */
    private void toSelectState() {
        m_bIsSelectState = true;
        m_bIsSelectAll = false;
        m_listSelectedPicsIndex.clear();
        m_tvBack.setVisibility(View.GONE);
        m_ivDelete.setVisibility(View.GONE);
        m_btnCancel.setVisibility(View.VISIBLE);
        m_btnCancel.setText(R.string.all_cancel);
        m_btnSelectAll.setVisibility(View.VISIBLE);
        m_btnSelectAll.setText(R.string.all_select_all);
        m_layoutDelete.setVisibility(View.VISIBLE);

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Caches a cell's views on its tag so a recycled convertView skips the findViewById lookups.
     */
    static class ViewHolder{
        private FrameLayout 		flImage;
        private ImageView 			ivLocalShotScreen;
        private ImageView           ivImageSelectedState;
    }

    class  MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listZoomPicsName.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listZoomPicsName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when the grid offers one, decodes the picture file from the write
         * directory on every call, and sets the check icon from the current mode and selection.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if( convertView == null
                    ){

                convertView  = View.inflate(MaLocalShotScreenActivity.this, R.layout.item_local_shot_screen, null);
                vh = new ViewHolder();

                vh.flImage = (FrameLayout)convertView.findViewById(R.id.fl_image);
                vh.ivLocalShotScreen = (ImageView)convertView.findViewById(R.id.iv_local_shot_screen);
                vh.ivImageSelectedState = (ImageView) convertView.findViewById(R.id.iv_image_selected_state);
                convertView.setTag (vh);

            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            Bitmap bmp = BitmapFactory.decodeFile(m_strWriteDir + m_listZoomPicsName.get(position));
            vh.flImage.setPadding(4, 2, 4, 2);
            vh.ivLocalShotScreen.setImageBitmap(bmp);
            // A recycled cell keeps its last icon state, so visibility is reset on every call and
            // the drawable whenever the icon is shown.
            vh.ivImageSelectedState.setVisibility(m_bIsSelectState? View.VISIBLE:View.GONE);
            if(m_bIsSelectState){
                vh.ivImageSelectedState.setImageResource(m_listSelectedPicsIndex.contains(position)?R.drawable.image_selected: R.drawable.image_no_selected);
            }
            return convertView;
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
        // Without storage access init never runs, so the activity shows a prompt and closes.
        ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
        finish();
    }

    @Override
    public String[] getPermissions() {
        // Read access lists and shows the pictures; write access is needed for deletes.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public int getPermissionsRequestCode() {
        // Code matched against the one handed back to onRequestPermissionsResult.
        return 10000;
    }
}
