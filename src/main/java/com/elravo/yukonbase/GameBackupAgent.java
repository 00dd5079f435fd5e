package com.elravo.yukonbase;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class GameBackupAgent extends BackupAgentHelper {
	
	// A key to uniquely identify the set of backup data
    static final String MY_PREFS_BACKUP_KEY = "gameprefs";
    static final String PREFS = "yukonPrefs";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, 
                        PREFS);
        // PREFS must name the same shared-preferences file the game writes, or that file is not
        // part of the backup.
        addHelper(MY_PREFS_BACKUP_KEY, helper);
    }

}
