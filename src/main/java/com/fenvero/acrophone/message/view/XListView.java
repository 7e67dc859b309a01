package com.fenvero.acrophone.message.view;


public class XListView extends android.widget.ListView {
}
