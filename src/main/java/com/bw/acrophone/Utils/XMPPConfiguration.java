/*
 * Wraps one private SharedPreferences file for XMPP settings, keeping a single Editor that is
 * created in the constructor and shared by every put method. A put only stages its value on that
 * shared editor. The value reaches storage when a put is called with commit true or when commit()
 * runs, so several puts can be grouped into one write. The getters read the preferences directly
 * and return the caller's default if the editor is missing or the read throws.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * XMPP configuration stored in shared preferences
 * 
 */
public class XMPPConfiguration
{

	private String TAG = "XMPPConfiguration";

	private SharedPreferences mXMPPConfig;
	/**
	 * Created once and reused, so values put without committing stay pending here until a later
	 * commit on this same instance.
	 */
	private SharedPreferences.Editor mXMPPConfigEditor;

	public XMPPConfiguration(Context pContext)
	{
		mXMPPConfig = pContext.getSharedPreferences("com.bw.acrophone.xmppconfig",Context.MODE_PRIVATE);
		mXMPPConfigEditor = mXMPPConfig.edit();
	}

	public boolean putString(String pAttribute, String pValue)
	{
		// Stages the value without committing, so a later commit() call is needed to persist it.
		return putString(pAttribute, pValue, false);
	}

	public boolean putInt(String pAttribute, int pValue)
	{
		return putInt(pAttribute, pValue, false);
	}

	public boolean putFloat(String pAttribute, float pValue)
	{
		return putFloat(pAttribute, pValue, false);
	}

	public boolean putBoolean(String pAttribute, boolean pValue)
	{
		return putBoolean(pAttribute, pValue, false);
	}

	public boolean putString(String pAttribute, String pValue, boolean commit)
	{
		boolean ret = true;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return false;
		}
		// A null key throws a NullPointerException here, because toString is called on it outside
		// any try block.
		mXMPPConfigEditor.putString(pAttribute.toString(), pValue);

		// Committing writes every edit pending on the shared editor, not only this value.
		if (commit)
			ret = mXMPPConfigEditor.commit();

		return ret;
	}

	public boolean putInt(String pAttribute, int pValue, boolean commit)
	{
		boolean ret = true;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return false;
		}
		mXMPPConfigEditor.putInt(pAttribute.toString(), pValue);

		if (commit)
			ret = mXMPPConfigEditor.commit();
		return ret;
	}

	public boolean putFloat(String pAttribute, float pValue, boolean commit)
	{
		boolean ret = true;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return false;
		}
		mXMPPConfigEditor.putFloat(pAttribute.toString(), pValue);

		if (commit)
			ret = mXMPPConfigEditor.commit();
		return ret;
	}

	public boolean putBoolean(String pAttribute, boolean pValue, boolean commit)
	{
		boolean ret = true;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return false;
		}
		mXMPPConfigEditor.putBoolean(pAttribute.toString(), pValue);

		if (commit)
			ret = mXMPPConfigEditor.commit();

		return ret;
	}

	public String getString(String pAttribute, String pDefault)
	{
		String ret = pDefault;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return ret;
		}

		try
		{
			ret = mXMPPConfig.getString(pAttribute.toString(), pDefault);
			// An empty stored string counts as missing, so storing "" and then reading with
			// default "x" returns "x".
			if (ret==null || "".equals(ret))
				ret = pDefault;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}

	public int getInt(String pAttribute, int pDefault)
	{
		int ret = pDefault;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return ret;
		}

		try
		{
			// If the key holds a value of another type, getInt throws ClassCastException, which
			// the catch below turns into returning pDefault.
			ret = mXMPPConfig.getInt(pAttribute.toString(), pDefault);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return ret;
	}

	public float getFloat(String pAttribute, float pDefault)
	{
		float ret = pDefault;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return ret;
		}

		try
		{
			ret = mXMPPConfig.getFloat(pAttribute.toString(), pDefault);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}
	public boolean getBoolean(String pAttribute, boolean pDefault)
	{
		boolean ret = pDefault;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			return ret;
		}

		try
		{
			ret = mXMPPConfig.getBoolean(pAttribute.toString(), pDefault);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return ret;
	}

	public boolean commit()
	{
		// Returns false if there is no editor; otherwise returns Editor.commit's result, which is
		// true only if the write to storage succeeded.
		boolean ret = true;
		if (mXMPPConfigEditor == null)
		{
			Log.e(TAG, "Settings are null");
			ret = false;
		} else ret = mXMPPConfigEditor.commit();
		return ret;
	}

}
