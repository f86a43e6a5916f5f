/*
 * Loads the payment configuration once per process: it reads an asset through ResourceHelper,
 * turns its hex text into bytes, DES-decrypts them with DesCrypto and parses the result as JSON.
 * It fills the channel, gpKey and a list of GoodsItem objects. Any failure in reading or
 * decrypting leaves the content empty, so JSON parsing fails and the user sees an alert, with the
 * fields left null. Callers get the shared object through getInstance.
 */
package selredex.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selredex.util.DesCrypto;
import selredex.util.ResourceHelper;

public class PayConfig {
	private String channel;
	private String gpKey;

	/**
	 * Built on the first getInstance call and kept for the life of the process.
	 */
	private static PayConfig instance = null;
	private Context appContext;
	private ArrayList<GoodsItem> goodsItems = null;

	/**
	 * 获取渠道配置
	 */
	public String getChannel() {
		return channel;
	}

	public String getGpKey() {
		return gpKey;
	}

	/**
	 * Stays null when the JSON has no gpGoodsData key or the array is empty.
	 */
	public ArrayList<GoodsItem> getGoodsItems() {
		return goodsItems;
	}

	private PayConfig(Context ctx) {
		appContext = ctx;

		// 读取配置内容
		String key = "asdfwef5";
		String configContent = "";
		byte[] decryptFrom = null;
		// A null read result or bad hex throws inside this try, and decryptBytes returns null on
		// failure, which makes new String throw. Either way configContent stays "".
		String encry = ResourceHelper.getInstance().readConfigFile(ctx);
		try {
			decryptFrom = DesCrypto.hexToBytes(encry);
			byte[] decryptData = DesCrypto.decryptBytes(decryptFrom, key.getBytes());
			configContent = new String(decryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 解析配置数据
		JSONObject configJsonObject;
		try {
			// An empty configContent throws JSONException here, which leads to the format alert
			// below.
			configJsonObject = new JSONObject(configContent);
			if (configJsonObject.has("Channel")) {
				channel = configJsonObject.getString("Channel").trim();
			}
			if (configJsonObject.has("gpKey")) {
				gpKey = configJsonObject.getString("gpKey");
				// The \s* branch matches every whitespace run, so all spaces, tabs and line breaks
				// are removed, not only the ends. For example, "ab c\n" becomes "abc".
				Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
				Matcher matcher = pattern.matcher(gpKey);
				gpKey = matcher.replaceAll("");
			}

			if (configJsonObject.has("gpGoodsData")) {
				JSONArray jsonArray = configJsonObject.getJSONArray("gpGoodsData");
				if (jsonArray != null && jsonArray.length() > 0) {
					// The list is created only for a non-empty array, so getGoodsItems never
					// returns an empty list.
					goodsItems = new ArrayList<GoodsItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						GoodsItem goodsItem = new GoodsItem(jsonObject);
						goodsItems.add(goodsItem);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ResourceHelper.getInstance().showAlert(ctx, "配置文件错误，格式不对，请检查");
		}

	}

	/**
	 * Only the first call's context is used. Contexts passed later are ignored once the instance
	 * exists.
	 */
	public static PayConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new PayConfig(ctx);
		}
		return instance;
	}

	/**
	 * 商品数据对象
	 */
	public class GoodsItem {
		public String pointId; // 计费点
		public String productId; // 所在渠道商品参数
		public String price; // 价格
		public String priceCurrencyCode; // 货币类型
		public String title; // 商品名
		public String description; // 商品描述

		/**
		 * Reads the fields in order. If a key is missing, getString throws, the earlier fields
		 * keep their values and the later ones stay null, and an alert is shown using the outer
		 * config's appContext.
		 */
		public GoodsItem(JSONObject jsonObject) {
			try {
				pointId = jsonObject.getString("point_id").trim();
				productId = jsonObject.getString("productId").trim();
				price = jsonObject.getString("price").trim();
				priceCurrencyCode = jsonObject.getString("price_currency_code").trim();
				title = jsonObject.getString("title").trim();
				description = jsonObject.getString("description").trim();
			} catch (Exception e) {
				e.printStackTrace();
				ResourceHelper.getInstance().showAlert(appContext, "配置文件错误，缺少数据，请检查");
			}
		}
	}
}
