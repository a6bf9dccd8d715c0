/*
 * Plain data holder for an id, a name, an isGuanZhu string, a net address and image, a MainInfo, a
 * string map dat and a list of string maps accUpProducts. Every field has a getter and setter that
 * only read or store it. Both collections start empty, so their getters return non-null until a
 * setter stores null. The setters keep the reference they are given, so caller and object then
 * share one map or list.
 */
package com.talrero.sao;

import com.talrero.model.MainInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanAccInfo {
	/**
	 * dat and accUpProducts are created at construction; the other fields stay null until set.
	 */
	Map<String, String> dat = new HashMap<String, String>();
	List<Map<String, String>> accUpProducts = new ArrayList<Map<String, String>>();
	private String accId;
	private String isGuanZhu;
	public String getIsGuanZhu() {
		return isGuanZhu;
	}
	public void setIsGuanZhu(String isGuanZhu) {
		this.isGuanZhu = isGuanZhu;
	}
	public String getAccId() {
		return accId;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public String getAccName() {
		return accName;
	}
	public void setAccName(String accName) {
		this.accName = accName;
	}
	public String getNetAddress() {
		return netAddress;
	}
	public void setNetAddress(String netAddress) {
		this.netAddress = netAddress;
	}
	public String getNetImage() {
		return netImage;
	}
	public void setNetImage(String netImage) {
		this.netImage = netImage;
	}
	public MainInfo getThreeInfos() {
		return threeInfos;
	}
	public void setThreeInfos(MainInfo threeInfos) {
		this.threeInfos = threeInfos;
	}
	private String accName;
	private String netAddress;
	private String netImage;
	private MainInfo threeInfos;
	public Map<String, String> getDat() {
		return dat;
	}
	public void setDat(Map<String, String> dat) {
		this.dat = dat;
	}
	public List<Map<String, String>> getAccUpProducts() {
		return accUpProducts;
	}
	public void setAccUpProducts(List<Map<String, String>> accUpProducts) {
		this.accUpProducts = accUpProducts;
	}
}
