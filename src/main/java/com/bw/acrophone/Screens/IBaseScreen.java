/*
 * Declares what each screen reports: its id and type, how it handles back, and its options menu.
 */
package com.bw.acrophone.Screens;

import android.view.Menu;

public interface IBaseScreen {
public String getId();
    
    public BaseScreen.SCREEN_TYPE getType();
    
    public boolean back();
    
    public boolean hasBack();
    
    public boolean createOptionsMenu(Menu menu);
    
    public boolean hasMenu();
}
