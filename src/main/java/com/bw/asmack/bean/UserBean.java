package com.bw.asmack.bean;

import com.fenvero.acrophone.xmpp.model.SearchContact;

/**
 * A contact of the local table (`ucmember`) prepared for the T9 search of the call record screen.
 * It is the same thing as SearchContact (numbers, names, pinyin and their T9 strings), so it takes
 * all of its members from there.
 */
public class UserBean extends SearchContact {
}
