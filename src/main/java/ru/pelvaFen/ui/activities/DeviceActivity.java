package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;

/**
 * The first-start screen: shows the screen size that the splash has just stored, then goes on to
 * the main screen.
 */
public class DeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        ((TextView) findViewById(R.id.txt_size)).setText(getString(R.string.your_screen,
                SettingsPref.getScreenWidth(this), SettingsPref.getScreenHeigth(this)));
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
