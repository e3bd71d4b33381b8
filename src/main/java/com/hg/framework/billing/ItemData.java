package com.hg.framework.billing;

/**
 * Pure data class for passing item data from {@link BillingBackend} to
 * the billing manager. <br/>
 */
public class ItemData
{
	/**
	 * Name, price, currency and price string stay unset (null or 0) until updateFromProductDetails
	 * runs. Identifier and consumable flag are fixed at construction.
	 */
	private String mItemCurrency;
	private final String mItemIdentifier;
	private final boolean mIsConsumeable;
	private String mItemName;
	private double mItemPrice;
	private String mItemPriceString;
	/**
	 * Java reference to a product details object. Concrete type depends on platform.
	 */
	private Object mProductDetails;
	
	public ItemData(final String itemIdentifier, final boolean isConsumable)
	{
		mItemIdentifier = itemIdentifier;
		mIsConsumeable = isConsumable;
	}
	
	public boolean getIsConsumable()
	{
		return mIsConsumeable;
	}
	
	
	public String getItemCurrency()
	{
		return mItemCurrency;
	}

	public String getItemIdentifier()
	{
		return mItemIdentifier;
	}
	
	public String getItemName()
	{
		return mItemName;
	}
	
	public double getItemPrice()
	{
		return mItemPrice;
	}
		
	public String getItemPriceString()
	{
		return mItemPriceString;
	}
	
	public Object getProductDetails()
	{
		return mProductDetails;
	}
	
	public void updateFromProductDetails(final Object productDetails, final String productTitle, final long priceAmountMicros, final String priceCurrencyCode, final String formattedPrice)
	{
		mItemName = productTitle;
		// The store reports prices in micros, so 1990000 becomes 1.99.
		mItemPrice = priceAmountMicros / 1000000.0;
		mItemCurrency = priceCurrencyCode;
		mItemPriceString = formattedPrice;
		// The details object is kept untyped, so callers must cast it to the platform's type.
		mProductDetails = productDetails;
	}
}
