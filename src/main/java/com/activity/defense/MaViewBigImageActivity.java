/*
 * Displays one image file at full size: onCreate reads the path extra and decodes that file
 * straight into the layout's ImageView.
 */
package com.activity.defense;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.quatalin.R;

/**
 * Shows one picture large: the file whose path comes in IT_DATA_KEY (MaLocalShotScreenActivity).
 */
public class MaViewBigImageActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_view_big_image);
        String strPath = getIntent().getStringExtra("IT_DATA_KEY");
        ImageView ivBigImage = (ImageView) findViewById(R.id.iv_big_image);
        // With no path extra the ImageView stays empty; a file BitmapFactory cannot decode gives a
        // null bitmap, which also leaves it empty.
        if (strPath != null) {
            ivBigImage.setImageBitmap(BitmapFactory.decodeFile(strPath));
        }
    }
}
