/*
 * Shows an info screen on a transparent window whose two images are filled in by the subclass and
 * which closes when the confirm text is tapped.
 */
package com.calvotro.clover_app.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.clover_app.R;

public abstract class CSBaseRefreshInfoActivity extends Activity {

    private ImageView imageTop;
    private ImageView imageBottom;
    private TextView textConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_refresh_info);
        // The window paints a transparent background, so only the layout's own content is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imageTop = findViewById(R.id.image_top);
        imageBottom = findViewById(R.id.image_bottom);
        textConfirm = findViewById(R.id.text_confirm);
        // The subclass receives views already found in the inflated layout and only sets their
        // images; the confirm text's click handling stays with this class.
        bindImages(imageTop, imageBottom);
        textConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected abstract void bindImages(ImageView imageTop, ImageView imageBottom);
}
