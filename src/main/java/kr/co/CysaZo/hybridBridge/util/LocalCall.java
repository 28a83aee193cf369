/*
 * Builds network calls that all share one static cookie string and a fixed timeout, and can attach
 * a spinner progress dialog. The dialog is attached only when the context is an Activity that is
 * not finishing.
 */
package kr.co.CysaZo.hybridBridge.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.annotation.Size;

import kr.co.CysaZo.R;
import kr.co.fensaza.network.Call;

public class LocalCall extends Call
{
	/**
	 * The cookie is static and shared by every call. The constructor reads it once, so
	 * setCookieData affects only calls built after it.
	 */
	public static String cookieData;
	
	public static void setCookieData( String cookie )
	{
		cookieData = cookie;
	}
	
	public LocalCall(@Size(min=1L) String url)
	{
		super( url );
		// When no cookie has been set, the call is built without one.
		if ( cookieData != null ) super.setCookies( cookieData );
		// Every call gets a timeout value of 10*1000, which is 10000.
		super.setTimeout( 10*1000 );
	}
	
	public  LocalCall setDialog( Context context )
	{
		// Other contexts, and Activities that are finishing, get no dialog. The call is still
		// returned, so chained use continues to work.
		if ( context instanceof Activity )
		{
			if ( !((Activity) context).isFinishing() ) 
			{
				ProgressDialog dialog = new ProgressDialog( new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert) );
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The message comes from the loading string resource, unlike the overload below,
				// which takes caption text.
				dialog.setMessage( context.getString( R.string.message_loading ) );
				super.setDialog( dialog );
			}
		}
		return this;
	}
	
	/**
	 * Works the same as the overload above, except that the caller's caption is used as the dialog
	 * message.
	 */
	public  LocalCall setDialog( Context context, String caption )
	{
		if ( context instanceof Activity )
		{
			if ( !((Activity) context).isFinishing() ) 
			{
				ProgressDialog dialog = new ProgressDialog( new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert) );
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage( caption );
				super.setDialog( dialog );
			}
		}
		return this;
	}
}
