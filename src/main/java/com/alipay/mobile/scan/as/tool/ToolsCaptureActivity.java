/*
 * Hosts the scan screen. onCreate sets the layout and wires the back view to onBackPressed. It
 * plays a fade-in transition if that animation resource exists. It then places a BaseScanFragment,
 * configured through its argument bundle, into the fragment container. Activity results are passed
 * on to that fragment, which relies on onCreate having already created it.
 */
package com.alipay.mobile.scan.as.tool;

import static com.alipay.mobile.scan.constant.Constants.KEY_MA_UI_TYPE;
import static com.alipay.mobile.scan.constant.Constants.KEY_SCAN_TYPE;
import static com.alipay.mobile.scan.constant.Constants.SCAN_TYPE_MA;
import static com.alipay.mobile.scan.constant.Constants.UI_TYPE_MAIN;
import static com.alipay.mobile.scan.constant.Constants.UI_TYPE_TOOL_QR;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.scan.R;
import com.alipay.mobile.scan.ui.BaseScanFragment;

public class ToolsCaptureActivity extends BaseFragmentActivity {
	
	private BaseScanFragment scanFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_0);
		
	    findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
        });
	    
	    // getIdentifier returns 0 when the package has no anim named scan_fade_in, so the
	    // transition is only overridden when the resource is found.
	    int anim_in = getResources().getIdentifier("scan_fade_in", "anim", getPackageName());
	    if (anim_in != 0)
	        overridePendingTransition(anim_in, 0);
	    
	    scanFragment = new BaseScanFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SCAN_TYPE, SCAN_TYPE_MA);
        args.putString(KEY_MA_UI_TYPE, UI_TYPE_MAIN);
        // Bundle.putString replaces a key's earlier value, so the fragment ends up with
        // KEY_SCAN_TYPE = SCAN_TYPE_MA and KEY_MA_UI_TYPE = UI_TYPE_TOOL_QR. The UI_TYPE_MAIN
        // written just above does not reach the fragment.
        args.putString(KEY_SCAN_TYPE, SCAN_TYPE_MA);
        args.putString(KEY_MA_UI_TYPE, UI_TYPE_TOOL_QR);
        scanFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.scan_frag_container, scanFragment).commit();
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanFragment.onActivityResult(requestCode, resultCode, data);
    }
}
