package com.lansarix.api;

/**
 * Settings of the Origin SDK: the application id, the web app's URLs and the Facebook application id.
 */
public class OriginConfiguration {

	private String applicationId;
	private String bootstrapUrl;
	private String applicationLoaderUrl;
	private String serverEndpointUrl;
	private String facebookApplicationId;
	private boolean forceFacebookLegacyLogin;
	private boolean creationOfDiscoveryStripImageOnTransitionDesired;

	public OriginConfiguration() {
	}

	public OriginConfiguration(OriginConfiguration other) {
		applicationId = other.applicationId;
		bootstrapUrl = other.bootstrapUrl;
		applicationLoaderUrl = other.applicationLoaderUrl;
		serverEndpointUrl = other.serverEndpointUrl;
		facebookApplicationId = other.facebookApplicationId;
		forceFacebookLegacyLogin = other.forceFacebookLegacyLogin;
		creationOfDiscoveryStripImageOnTransitionDesired = other.creationOfDiscoveryStripImageOnTransitionDesired;
	}

	public OriginConfiguration setApplicationId(String applicationId) {
		this.applicationId = applicationId;
		return this;
	}

	public OriginConfiguration setBootstrapUrl(String bootstrapUrl) {
		this.bootstrapUrl = bootstrapUrl;
		return this;
	}

	public OriginConfiguration setApplicationLoaderUrl(String applicationLoaderUrl) {
		this.applicationLoaderUrl = applicationLoaderUrl;
		return this;
	}

	public OriginConfiguration setServerEndpointUrl(String serverEndpointUrl) {
		this.serverEndpointUrl = serverEndpointUrl;
		return this;
	}

	public OriginConfiguration setFacebookApplicationId(String facebookApplicationId) {
		this.facebookApplicationId = facebookApplicationId;
		return this;
	}

	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * @return the URL first loaded into the WebView: the bootstrap URL, or with none set the application loader URL
	 */
	public String getBootstrapUrl() {
		return bootstrapUrl != null ? bootstrapUrl : applicationLoaderUrl;
	}

	public String getApplicationLoaderUrl() {
		return applicationLoaderUrl;
	}

	public String getServerEndpointUrl() {
		return serverEndpointUrl;
	}

	public String getFacebookApplicationId() {
		return facebookApplicationId;
	}

	/**
	 * @return if Facebook login is on: a Facebook application id is set
	 */
	public boolean isFacebookLoginEnabled() {
		return facebookApplicationId != null;
	}

	/**
	 * @return if Facebook login must use the legacy (web dialog) flow; off unless set
	 */
	public boolean getForceFacebookLegacyLogin() {
		return forceFacebookLegacyLogin;
	}

	/**
	 * @return if a darkened image of the discovery strip is left in its place when the view leaves it; off unless set
	 */
	public boolean isCreationOfDiscoveryStripImageOnTransitionDesired() {
		return creationOfDiscoveryStripImageOnTransitionDesired;
	}
}
