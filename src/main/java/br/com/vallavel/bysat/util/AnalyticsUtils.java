package br.com.vallavel.bysat.util;

import android.app.Activity;
import android.content.Context;

import br.com.vallavel.bysat.BySatApp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class AnalyticsUtils {

	/**
	 * Envia a pageview para o GA
	 * @param title nome da pagina
	 */
	public static void sendPageViewGA(String title) {
		
		BySatApp.getInstance().getDefaultTracker().setScreenName(title);
		BySatApp.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());	
	}
	
	/**
	 * Envia a acao para o GA
	 * @param title acao
	 */
	public static void sendActionGA(String title) {
		
		// Every action goes under the fixed category "Action", with title as the action name.
		BySatApp.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
	               .setAction(title).setCategory("Action").build());    
	}
	
	/**
	 * Inicia a sessao do GA
	 * @param context
	 */
	public static void startSession(Context context) {		
		
		// context must be an Activity; any other Context throws ClassCastException.
		GoogleAnalytics.getInstance(context).reportActivityStart((Activity) context);
	}
	
	public static void endSession(Context context){
		
		// Same cast as startSession; pair each start with a stop on the same Activity.
		GoogleAnalytics.getInstance(context).reportActivityStop((Activity) context);
	}
	
	public static void initAnalytics(Context context) {
		
		// Local hits are dispatched every 1 second.
		GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(1);		
	}
}
