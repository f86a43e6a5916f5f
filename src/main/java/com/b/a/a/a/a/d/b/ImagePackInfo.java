/*
 * Holds one image pack entry read from JSON: an image URL, a pack name and a type, plus a count
 * that is set only through its setter.
 */
package com.b.a.a.a.a.d.b;

import org.json.JSONObject;

public class ImagePackInfo {
	private String imgUrl;//图片地址
	private String packName;//pack名称
	private int count;
	private int type;
	
	/**
	 * Each key is read only if present, so a missing key leaves the field null or zero; a failed
	 * read skips the remaining keys and is printed, not thrown.
	 */
	public ImagePackInfo(JSONObject jsonObject) {
		try {
			if(jsonObject.has("img_url")) this.imgUrl = jsonObject.getString("img_url");
			if(jsonObject.has("pack_name")) this.packName = jsonObject.getString("pack_name");
			if(jsonObject.has("type")) this.type = jsonObject.getInt("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPackName() {
		return packName;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public int getType() {
		return type;
	}
	
}
