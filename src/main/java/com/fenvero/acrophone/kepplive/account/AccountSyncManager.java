/*
 * Registers an account for automatic periodic sync against one fixed provider authority, and can
 * remove it again.
 */
package com.fenvero.acrophone.kepplive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class AccountSyncManager {

    public static void startSync(final Context context, String name, String type) {
    	//获取AccountManager
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();
        
        // An existing account with this name ends the call early, whatever its type, so sync
        // settings are applied only when the account is created here.
        for (Account account : accounts) {
            if (name.equals(account.name)) {
                return;
            }
        }
        
        //创建Account
        Account account = new Account(name, type);
        // The result of adding the account is ignored, so the sync settings below run even when
        // the add fails.
        if(accountManager.addAccountExplicitly(account, null, null)){
        	
        }
        ContentResolver.setIsSyncable(account, "com.bw.acrophone.provider", 1);
        ContentResolver.setSyncAutomatically(account, "com.bw.acrophone.provider", true);
        // The period is given in seconds, so this asks for a sync every 60 seconds with no extras.
        ContentResolver.addPeriodicSync(account, "com.bw.acrophone.provider", Bundle.EMPTY, 60);
       
    }
    
    public void stopSync(final Context context, String name, String type) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(type);

        for (Account account : accounts) {
            if (name.equals(account.name)) {
            	// Removal matches on account, authority and extras, so Bundle.EMPTY here must
            	// mirror the extras passed to addPeriodicSync.
            	ContentResolver.removePeriodicSync(account, "com.bw.acrophone.provider", Bundle.EMPTY);
                //移除一个账户
            	accountManager.removeAccount(account, null, null);
            }
        }
    }
    
}
