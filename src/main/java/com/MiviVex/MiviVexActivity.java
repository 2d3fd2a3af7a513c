/*
 * Launcher activity that sets up DCAgent, reports resume and pause to it, and on every resume
 * starts the Start activity and then finishes itself.
 */
package com.MiviVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dataeye.DCAgent;

public class MiviVexActivity extends Activity {

    public static final String MAIN_ACTIVITY_NAME = "com.m2fpremium.lionkingdom.GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        DCAgent.initConfig(this, "YOUR_DCAGENT_APP_ID", "PaPa");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DCAgent.onResume(MiviVexActivity.this);
        startGameActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();

        DCAgent.onPause(MiviVexActivity.this);
    }

    private void startGameActivity() {
        try {
            // Looks the target class up by name at run time; any failure is only printed, and this
            // activity stays open.
            Class mainClass = Class.forName("bradezo.learn.draw.Start");
            Intent intent = new Intent(MiviVexActivity.this, mainClass);
            startActivity(intent);
            // Finishing takes this activity off the back stack, so pressing back does not return
            // here.
            MiviVexActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
