/*
 * The launcher requests storage permission if it is missing and starts the system picker at once,
 * without waiting for the answer. The decoded pick goes into the static Utility.effect_bitmap
 * before InstantEffectActvity starts.
 */
package com.pelsavia.effect.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.pelsavia.effect.utils.Utility;

import java.io.InputStream;

/**
 * Launcher: asks for a photo and opens it in InstantEffectActvity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, storage) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{storage}, 2);
        }
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        if (resultCode == RESULT_OK && data != null) {
            // The stream is closed automatically. A failure to open or decode is printed and
            // leaves photo null, as does data that decodeStream can't read.
            try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
                photo = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (photo != null) {
            Utility.effect_bitmap = photo;
            startActivity(new Intent(this, InstantEffectActvity.class));
        }
        // This runs on every result, so a cancelled or unreadable pick closes the app without
        // opening the next screen.
        finish();
    }
}
