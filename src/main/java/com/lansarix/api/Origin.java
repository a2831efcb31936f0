package com.lansarix.api;

import app.sms.OriginCore;
import app.webview.ConnectivityReceiverFactory;
import app.webview.LoggerFactory;
import app.webview.WebViewHost;

import android.app.Activity;
import android.view.View;

import com.lansarix.api.notification.OriginNotificationListener;
import com.lansarix.api.notification.OriginNotificationListenerEntry;
import com.lansarix.api.telemetry.TelemetryListener;

import java.util.List;
import java.util.Map;

/**
 * 
 * Origin Public API
 *
 */
public class Origin {
	
	private final OriginCore engine;
	private final ActivityCallbacks activityCallbacks;

	/**
	 * Initialize Origin with default configuration
	 * 
	 * @param parent	Parent Activity
	 * @param applicationId	Application id
	 */
	public Origin(Activity parent, String applicationId) {
		// Only the application id is set; every other setting keeps its default.
		this(parent, new OriginConfiguration().setApplicationId(applicationId));
	}
	
	
	/**
	 * Initialize Origin
	 * 
	 * @param parent	Parent Activity
	 * @param configuration	Configuration for Origin
	 */
	public Origin(Activity parent, OriginConfiguration configuration) {
		
		final LoggerFactory loggerFactory = new LoggerFactory();
		final WebViewHost webViewHost = new WebViewHost();
		final ConnectivityReceiverFactory networkMonitorFactory = new ConnectivityReceiverFactory();

		// Each Origin builds its own engine and helper objects; nothing is shared between
		// instances.
		engine = new OriginCore(parent, configuration, webViewHost, loggerFactory,  networkMonitorFactory);
		// Looked up once here, so getActivityInterface always returns this same object.
		activityCallbacks = engine.getActivityCallbacks();

	}

	
	
	
	/**
	 * Delete all login data
	 * 
	 * @param clearLoginData
	 */
	public void deleteLoginData(boolean clearLoginData) {
		engine.logoutOrDelete( clearLoginData );
	}
	
	
	/**
	 * Refresh current web page
	 */
	public void refresh() {
		// Reloads through the page's own script rather than WebView.reload, so it acts only if
		// JavaScript is enabled in the engine's WebView.
		engine.getWebView().loadUrl( "javascript:window.location.reload( true )" );
	}
	
	
	
	
	/**
	 * Add listener for callbacks
	 * 
	 * @param listener OriginNotificationListener
	 */
	public OriginNotificationListenerEntry addNotificationListener(OriginNotificationListener listener) { 
		return engine.addNotificationListener(listener);
	}
	
	/**
	 * Registers the listener under the given type; the returned entry identifies that
	 * registration.
	 */
	public <T extends OriginNotificationListener> OriginNotificationListenerEntry addNotificationListener(Class<T> listenerType, T listener ) {
		return engine.addNotificationListener(listenerType, listener);
	}
	
	
	
	/**
	 * Set language of origin webview
	 * 	eg "en"
	 */
	public void setLanguage(String language) {
		engine.setLanguage( language );
	}
	
	
	/**
	 * Get view element for the given mode
	 */
	public View getViewElement(ViewMode type) {
		return engine.getView(type);
	}
	
	
	/**
	 * Get interface to activity callbacks
	 */
	public ActivityCallbacks getActivityInterface() {
		// Returns the object captured in the constructor, not a fresh lookup from the engine.
		return activityCallbacks;
	}
	
	
	
	/**
	 * @return if origin web app is initialised
	 */
	public boolean isInitialised() { return engine.isInitialised(); }
	
	
	/**
	 * Get current view state of the application
	 * 
	 * @return ViewMode
	 */
	public ViewMode getViewState() {
		return engine.getViewMode();
	}
	
	
	
	
	public void refreshFriendsList() {
		engine.fetchFriends();
	}
	
	/**
	 * Reads the engine's cache; refreshFriendsList is the call that asks the engine to fetch.
	 */
	public List<Map<String,String>> getCachedFriendsList() {
		return engine.getCachedFriendsList();
	}
	
	
	public Map<String, Map<String, String>> getLoginDetails() {
		return engine.getLoginDetails();
	}
	
	
	/**
	 * Show expanded page
	 * @param page Page to display
	 */
	public void showExpandedPage( String page ) {
		engine.showExpandedPage( page );
	}
	
	
	
	/**
	 * Display the given view
	 * @param view View to display
	 */
	public void showView( ViewMode view ) {
		engine.showView( view );
	}
	
	
	
	
	/*
	 * Hook the origin telemetry events
	 */
	public void setTelemetryListener( TelemetryListener telemetryListener ) {
		engine.setTelemetryListener( telemetryListener );
	}
}
