/*
 * Keeps a list of purchasable products and turns a product id into a payment order. The list is
 * first parsed from the built-in JSON array, then rebuilt on a background thread from the JSON
 * returned by NET_PRODUCT_INFO_URL. Both productJsonArray and products are written by that thread
 * and read by buyItem. buyItem takes the price and name for the id from products, builds an
 * NdBuyInfo and passes it to a BillingService that it creates on its first call.
 */
package com.syvitia.castleclash_cn_91.billing;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.InvokeHelper;
import com.syvitia.castleclash_cn_91.CastleClash;
import com.syvitia.castleclash_cn_91.NetTool;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingHandler {
	BillingService mBillingService;
	private Context context;
	/**
	 * The response must be a JSON array of objects with the same pc_id, pc_name and pcc_price_rmb
	 * keys as productJsonArray.
	 */
	private static final String NET_PRODUCT_INFO_URL = "https://pay.example/api/get_game_card.php?g_id=YOUR_GAME_ID&p_name=91";
	
	// Built-in product list, used until the list from the server has been loaded
	String productJsonArray="[{\"pc_id\":\"3258\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"13500 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"13500\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"500.000\",\"pcc_price_cfg\":\"RMB:500\",\"pc_free_point\":0,\"pcc_memo\":\"\"},"+
			"{\"pc_id\":\"3257\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"7500 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"7500\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"300.000\",\"pcc_price_cfg\":\"RMB:300\",\"pc_free_point\":0,\"pcc_memo\":\"\"},"+
			"{\"pc_id\":\"3256\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"2300 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"2300\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"100.000\",\"pcc_price_cfg\":\"RMB:100\",\"pc_free_point\":0,\"pcc_memo\":\"\"},"+
			"{\"pc_id\":\"3255\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"1052 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"1052\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"50.000\",\"pcc_price_cfg\":\"RMB:50\",\"pc_free_point\":0,\"pcc_memo\":\"\"},"+
			"{\"pc_id\":\"3254\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"580 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"580\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"30.000\",\"pcc_price_cfg\":\"RMB:30\",\"pc_free_point\":0,\"pcc_memo\":\"\"},"+
			"{\"pc_id\":\"3253\",\"pc_type\":\"1\",\"pc_img\":\" \",\"pc_name\":\"180 宝石\",\"pc_flag\":\"1\",\"pc_selected\":\"0\",\"pc_point\":\"180\",\"pc_credit_rate\":\"0\",\"pcc_price_rmb\":\"10.000\",\"pcc_price_cfg\":\"RMB:10\",\"pc_free_point\":0,\"pcc_memo\":\"\"}]";
	/**
	 * Rebuilt from productJsonArray by onObtainProducts; buyItem reads it to find a product's
	 * price and name.
	 */
	ArrayList<Product> products=new ArrayList<Product>(); 
	public BillingHandler(Context context) {
		this.context = context;
		initProductData();
	}
	
	/**
	 * The list is cleared before parsing, so if the string is not a valid JSON array the catch
	 * leaves products empty rather than keeping the old entries.
	 */
	private void onObtainProducts()
	{
		products.clear();
		try {
			products.addAll(getProduct(productJsonArray));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The built-in list is parsed first, so buyItem has prices to use before the network response
	 * arrives.
	 */
	private void initProductData() {
		onObtainProducts();
		loadMallDataFromNet();
	}

	/**
	 * On success the response replaces productJsonArray and products is rebuilt on this thread;
	 * any exception or OutOfMemoryError is dropped, leaving products as it was.
	 */
	private void loadMallDataFromNet() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					productJsonArray = NetTool.executeHttpGet(NET_PRODUCT_INFO_URL);
					Log.v(CastleClash.TAG, "net_product_info=" + productJsonArray);
					onObtainProducts();
				}
				catch (OutOfMemoryError e) {}
				catch (Exception e) {}
			}
		});
		t.start();
	}
	
	private ArrayList<Product> getProduct(String str) throws JSONException
	{
		JSONArray json		= new JSONArray(str);
		ArrayList<Product> list = new ArrayList<Product>();
		
		// Walks from the last element to the first, so the list is reversed: the built-in array
		// starting with 3258 (500) yields 3253 (10) first and 3258 (500) last.
		for(int i=json.length()-1; i>=0; i--){
			try{
				JSONObject j=json.getJSONObject(i);
				
				String id=j.getString("pc_id");
				// The price is parsed as a float and truncated by the int cast: "500.000" becomes
				// 500, and "9.99" would become 9. An entry with a missing key or a non-numeric
				// price is skipped by the catch, and the rest are still added.
				float price=Float.valueOf(j.getString("pcc_price_rmb"));
				String name=j.getString("pc_name");
				
				Product p=new Product(id,(int)price,name);
				list.add(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	/**
	 * If no product matches the id, productName stays null and the price falls back to 10.
	 */
	public void buyItem(String id,String iggID) {
		if (mBillingService == null) {
			mBillingService = new BillingService();
			mBillingService.setContext(context);
		}
		String productName=null;
		int productPrice=10;
		
		try{
			for(Product product:products){
				if(id.equals(product.id)){
					productPrice=product.price;
					productName=product.name;
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		NdBuyInfo buyInfo = new NdBuyInfo();
		// The order serial is a random UUID with its hyphens removed, giving 32 hex characters;
		// BillingService stores it under "orderId".
		UUID guid = UUID.randomUUID();
		String serial = guid.toString();
		serial = serial.replace("-", "");
		buyInfo.setSerial(serial);
		buyInfo.setProductId(id);
		buyInfo.setProductName(productName);
		buyInfo.setProductPrice(productPrice);
		buyInfo.setProductOrginalPrice(productPrice);
		// Packs four '#'-separated fields, such as "iggid=123#did=<device id>#sv=19#gv=<game
		// version>", where sv is the Android SDK level.
		buyInfo.setPayDescription(String.format("iggid=%s#did=%s#sv=%s#gv=%s", iggID,
                InvokeHelper.getDeviceID(), Build.VERSION.SDK_INT,
                InvokeHelper.GetGameVersion()));
		buyInfo.setCount(1);
		Log.v(CastleClash.TAG, "buyitem->amount="+productPrice);
		mBillingService.requestPurchase(buyInfo);
	}
}
