/*
 * Drives a ListView of adverts, each drawn in one of four row layouts chosen by the item's
 * getModelType value: 0 shows one picture, 1 shows none, 2 shows two and 3 shows three. getView
 * either inflates a layout and caches its child views in a holder stored as the view's tag, or
 * takes the holder back from a recycled view. It then fills in the text, loads the images through
 * xUtils BitmapUtils and attaches click handlers. An image click passes the matching entry of the
 * advert's click-URL list to an optional ImageClickListen registered through setImageClickListen.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AdverInfo;
import com.lidroid.xutils.BitmapUtils;
import com.quatalin.R;

import java.util.List;

public class SelectAdverAdapter extends BaseAdapter {

    private Context m_context;
    private List<AdverInfo> m_listAdverInfos;
    /**
     * One BitmapUtils is shared by every row of this adapter; its default loading image fills an
     * ImageView until the URL's bitmap arrives.
     */
    private BitmapUtils s_utils ;

    /**
     * Stays null until setImageClickListen is called; while it is null, image clicks are silently
     * ignored.
     */
    private ImageClickListen m_imageClickListen ;

    /**
     * These values must match what AdverInfo.getModelType returns, and the names do not follow the
     * numbers: 0 means one picture and 1 means none.
     */
    private final int SWITCH_ONE_PICTURE    = 0;
    private final int SWITCH_ZERO_PICTURE   = 1;
    private final int SWITCH_TWO_PICTURE    = 2;
    private final int SWITCH_THREE_PICTURE  = 3;

    public SelectAdverAdapter(Context context ,List<AdverInfo> adverInfoList){
        m_context = context ;
        // Only the reference is stored, so getCount, getItem and getView always read the caller's
        // current list contents.
        m_listAdverInfos = adverInfoList ;
        s_utils = new BitmapUtils(m_context);
        s_utils.configDefaultLoadingImage(R.drawable.image_default);
    }

    @Override
    public int getCount() {
        return m_listAdverInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listAdverInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles a convertView only into rows of the same type and requires
        // getItemViewType to lie in 0 to getViewTypeCount() - 1, so every model type must be 0, 1,
        // 2 or 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return m_listAdverInfos.get(position).getModelType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder1 holder1 = null ;
        ViewHolder2 holder2 = null ;
        ViewHolder3 holder3 = null ;

        // One type value picks the layout and holder when inflating, when reusing and when
        // binding, so all three switches stay in step.
        int type = getItemViewType(position);

        // A null convertView means there is nothing to recycle: inflate the layout for this type
        // and store its looked-up children as the tag, so later reuse skips findViewById.
        if (convertView == null) {
            switch (type)
            {
                case SWITCH_ONE_PICTURE:
                    convertView = View.inflate(m_context, R.layout.item_adver, null) ;
                    holder1 = new ViewHolder1();
                    holder1.tvTitle         = (TextView)convertView.findViewById(R.id.tv_title);
                    holder1.tvPushTime      = (TextView)convertView.findViewById(R.id.tv_push_time);
                    holder1.tvAdverContent  = (TextView)convertView.findViewById(R.id.tv_adver_content);
                    holder1.ivImage         = (ImageView)convertView.findViewById(R.id.iv_image);
                    convertView.setTag(holder1);
                    break ;
                // Type 1 inflates the same layout and holder as type 0; the only difference is
                // that binding hides the image.
                case SWITCH_ZERO_PICTURE:
                    convertView = View.inflate(m_context, R.layout.item_adver, null) ;
                    holder1 = new ViewHolder1();
                    holder1.tvTitle         = (TextView)convertView.findViewById(R.id.tv_title);
                    holder1.tvPushTime      = (TextView)convertView.findViewById(R.id.tv_push_time);
                    holder1.tvAdverContent  = (TextView)convertView.findViewById(R.id.tv_adver_content);
                    holder1.ivImage         = (ImageView)convertView.findViewById(R.id.iv_image);
                    convertView.setTag(holder1);
                    break ;
                case SWITCH_TWO_PICTURE:
                    convertView = View.inflate(m_context, R.layout.item_adver_two_pictrue, null) ;
                    holder2 = new ViewHolder2();
                    holder2.tvTitle         = (TextView)convertView.findViewById(R.id.tv_title);
                    holder2.tvPushTime      = (TextView)convertView.findViewById(R.id.tv_push_time);
                    holder2.tvAdverContent  = (TextView)convertView.findViewById(R.id.tv_adver_content);
                    holder2.ivImage1        = (ImageView)convertView.findViewById(R.id.iv_image1);
                    holder2.ivImage2        = (ImageView)convertView.findViewById(R.id.iv_image2);
                    convertView.setTag(holder2);
                    break ;
                case SWITCH_THREE_PICTURE:
                    convertView = View.inflate(m_context, R.layout.item_adver_three_pictrue, null) ;
                    holder3 = new ViewHolder3();
                    holder3.tvTitle         = (TextView)convertView.findViewById(R.id.tv_title);
                    holder3.tvPushTime      = (TextView)convertView.findViewById(R.id.tv_push_time);
                    holder3.tvAdverContent  = (TextView)convertView.findViewById(R.id.tv_adver_content);
                    holder3.ivImage1        = (ImageView)convertView.findViewById(R.id.iv_image1);
                    holder3.ivImage2        = (ImageView)convertView.findViewById(R.id.iv_image2);
                    holder3.ivImage3        = (ImageView)convertView.findViewById(R.id.iv_image3);
                    convertView.setTag(holder3);
                    break ;
            }
        }else {
            // The cast matches because ListView only hands back a convertView that was created for
            // the same view type.
            switch (type)
            {
                case SWITCH_ONE_PICTURE:
                    holder1 = (ViewHolder1)convertView.getTag();
                    break ;
                case SWITCH_ZERO_PICTURE:
                    holder1 = (ViewHolder1)convertView.getTag();
                    break ;
                case SWITCH_TWO_PICTURE:
                    holder2 = (ViewHolder2)convertView.getTag();
                    break ;
                case SWITCH_THREE_PICTURE:
                    holder3 = (ViewHolder3)convertView.getTag();
                    break ;
            }
        }

        // Declared final so the click listeners below can capture this row's advert. Each bind
        // replaces the listeners, so a recycled view never reports an earlier row's URL.
        final AdverInfo adverInfo = m_listAdverInfos.get(position);
        switch (type)
        {
            case SWITCH_ONE_PICTURE:
                holder1.tvTitle.setText(adverInfo.getTitle());
                holder1.tvPushTime.setText(adverInfo.getPushTime());
                holder1.tvAdverContent.setText(adverInfo.getAdverCon());
                holder1.ivImage.setVisibility(View.VISIBLE);
                // The picture list must hold at least one entry; an empty list makes get(0) throw.
                String url = (String) adverInfo.getPicUrlList().get(0);
                s_utils.display(holder1.ivImage, url);
                // The click reports the entry from getAlClickPicUrl, a separate list from the one
                // used to load the image, so that list needs an entry at the same index.
                holder1.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(0);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });
                break ;

            case  SWITCH_ZERO_PICTURE:
                holder1.tvTitle.setText(adverInfo.getTitle());
                holder1.tvPushTime.setText(adverInfo.getPushTime());
                holder1.tvAdverContent.setText(adverInfo.getAdverCon());
                // Visibility is set on every bind, but type-1 views are never recycled into type-0
                // rows, so the VISIBLE call above only matters for its own type.
                holder1.ivImage.setVisibility(View.GONE);
                break ;

            case SWITCH_TWO_PICTURE:
                holder2.tvTitle.setText(adverInfo.getTitle());
                holder2.tvPushTime.setText(adverInfo.getPushTime());
                holder2.tvAdverContent.setText(adverInfo.getAdverCon());
                // Type 2 needs two picture URLs and two click URLs; each image reports its own.
                String url0 = (String) adverInfo.getPicUrlList().get(0);
                String url1 = (String) adverInfo.getPicUrlList().get(1);
                s_utils.display(holder2.ivImage1, url0);
                s_utils.display(holder2.ivImage2, url1);
                holder2.ivImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(0);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });

                holder2.ivImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(1);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });

                break ;

            case SWITCH_THREE_PICTURE:
                holder3.tvTitle.setText(adverInfo.getTitle());
                holder3.tvPushTime.setText(adverInfo.getPushTime());
                holder3.tvAdverContent.setText(adverInfo.getAdverCon());
                // Type 3 needs at least three entries in both the picture list and the click list;
                // image n loads picture n and reports click URL n.
                String url3_0 = (String) adverInfo.getPicUrlList().get(0);
                String url3_1 = (String) adverInfo.getPicUrlList().get(1);
                String url3_2 = (String) adverInfo.getPicUrlList().get(2);
                s_utils.display(holder3.ivImage1, url3_0);
                s_utils.display(holder3.ivImage2, url3_1);
                s_utils.display(holder3.ivImage3, url3_2);
                // Every listener reads m_imageClickListen when the click happens, not when the row
                // is bound, so a listener registered later still receives clicks on rows already
                // shown.
                holder3.ivImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(0);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });
                holder3.ivImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(1);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });
                holder3.ivImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_imageClickListen != null )
                        {
                            String url = (String) adverInfo.getAlClickPicUrl().get(2);
                            m_imageClickListen.onImageClick(url);
                        }
                    }
                });
                break ;
        }
        return convertView;
    }

    /**
     * The holders cache child views per layout: ViewHolder1 serves types 0 and 1, ViewHolder2
     * serves type 2 and ViewHolder3 serves type 3.
     */
    class ViewHolder1{
        TextView tvTitle        ;
        TextView tvPushTime     ;
        TextView tvAdverContent ;
        ImageView ivImage       ;
    }

    class ViewHolder2{
        TextView tvTitle        ;
        TextView tvPushTime     ;
        TextView tvAdverContent ;
        ImageView ivImage1      ;
        ImageView ivImage2      ;
    }

    class ViewHolder3{
        TextView tvTitle        ;
        TextView tvPushTime     ;
        TextView tvAdverContent ;
        ImageView ivImage1      ;
        ImageView ivImage2      ;
        ImageView ivImage3      ;
    }

    /**
     * Passing null turns image-click reporting off again.
     */
    public void setImageClickListen(ImageClickListen imageClickListem){
        this.m_imageClickListen = imageClickListem ;
    }

    /**
     * Receives the click URL of the tapped image, taken from the advert's getAlClickPicUrl list.
     */
    public interface ImageClickListen{
        public void onImageClick(String  url);
    }



}
