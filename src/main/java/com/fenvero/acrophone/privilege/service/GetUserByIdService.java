package com.fenvero.acrophone.privilege.service;

import android.content.Context;

/**
 * Loads a UUM user by its user id: the getUserByUserId call of {@link GetPersonService}.
 */
public class GetUserByIdService extends GetPersonService {

	public GetUserByIdService(Context context) {
		super(context);
	}
}
