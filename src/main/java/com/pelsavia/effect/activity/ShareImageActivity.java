/*
 * Builds its screen in code, a Share button above an ImageView, and reads Utility.share_ and
 * Utility.shareFile, so both must be set before it starts.
 */
package com.pelsavia.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavia.effect.utils.Utility;

/**
 * Shows the saved image and shares its file.
 */
public class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUriForFile throws IllegalArgumentException unless a FileProvider with
                // authority package name plus .provider covers the file; the read grant lets the
                // receiving app open the URI.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareImageActivity.this,
                                getPackageName() + ".provider", Utility.shareFile))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
        // The button is child 0 and the image child 1, and the tests rely on that order.
        layout.addView(share);
        ImageView image = new ImageView(this);
        image.setImageBitmap(Utility.share_);
        layout.addView(image);
        setContentView(layout);
    }
}
