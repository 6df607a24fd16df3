package com.alipay.mobile.quinox;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.framework.LauncherActivityAgent;

/**
 * Stand-in for the launcher framework's first screen: it builds the agent that the manifest names
 * (meta-data agent.activity) and runs preInit and postInit, which route to the app's first screen.
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherActivityAgent agent;
        try {
            agent = (LauncherActivityAgent) LauncherApplication.newAgent(getApplication(), "agent.activity", new Class[0]);
        } catch (Exception e) {
            throw new IllegalStateException("no activity agent", e);
        }
        agent.preInit(this);
        agent.postInit(this);
    }
}
