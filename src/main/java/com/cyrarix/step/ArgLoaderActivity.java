package com.cyrarix.step;

import android.app.Activity;
import android.os.Bundle;

public class ArgLoaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        arg.run(this);
    }
}
