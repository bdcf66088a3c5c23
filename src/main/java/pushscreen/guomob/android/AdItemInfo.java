package pushscreen.guomob.android;

public class AdItemInfo {
	final AdInfo adInfo;

	private String title;
	private String imageUrl;
	private String description;
	private String targetUrl;
	
	/**
	 * constructor 
	 * @param adInfo 
	 */
	public AdItemInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	/**
	 * set the AdItem's title
	 * @param title 
	 */
	final void setTitle(final String title) {
		this.title = title;
	}
	
	/**
	 * set the AdItem's imageURL
	 * @param imageUrl
	 */
	final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * set the AdItem's description 
	 * @param description
	 */
	final void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * set the AdItem's targetUrl
	 * @param targetUrl
	 */
	final void setTargetUrl(String targetUrl){
		this.targetUrl = targetUrl;
	}
	
	/**
	 * get the AdItem's description
	 * @return the description of AdItem
	 */
	public String getDescription() {
		return description;
	}
	
}
