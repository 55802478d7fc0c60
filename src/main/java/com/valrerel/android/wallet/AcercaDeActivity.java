package com.valrerel.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AcercaDeActivity extends Activity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acerca_de);
        
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.home));
        btnAtras.setOnClickListener(this);
        
        TextView tituloActionBar = (TextView) this.findViewById(R.id.actionbar_title);
        tituloActionBar.setText(R.string.menu_about);
        
        // Builds "<app name> <versionName>" from the package manager's record for this package; if
        // that lookup throws NameNotFoundException the text falls back to the bare app name with
        // no trailing space.
        String appname;
        try {
            appname =  getResources().getString(R.string.app_name);
            appname = appname + " ";
            appname = appname + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appname =  getResources().getString(R.string.app_name);
        }
        
        TextView tvAppName = (TextView) this.findViewById(R.id.acerca_de_tv_app);
        tvAppName.setText(appname);
        
        TextView tvCopyright = (TextView) this.findViewById(R.id.acerca_de_tv_copyright);
        tvCopyright.setText("\u00a9 Copyright 2011-2012");
        
        ImageView banner = (ImageView) findViewById(R.id.adViewImage);
        // The banner gets its own anonymous listener, so taps on it never reach the activity's
        // onClick below.
        banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app-maker.example"));
				AcercaDeActivity.this.startActivity(browserIntent);
			}
		});
        
    }
    

	@Override
	public void onClick(View v) {
		// Only the action-bar nav button is handled; finishing returns to whichever activity
		// launched this one.
		switch (v.getId()){
		case R.id.actionbar_nav_btn:
			finish();
			break;
		}
	}
}
