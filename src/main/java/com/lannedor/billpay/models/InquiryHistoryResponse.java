/*
 * Gson model for a response whose "data" JSON field maps to InquiryHistoryData, with getter,
 * setter and a debug toString.
 */
package com.lannedor.billpay.models;

import com.google.gson.annotations.SerializedName;

public class InquiryHistoryResponse {
	@SerializedName("data")
	private InquiryHistoryData data;

	public void setData(InquiryHistoryData data){
		this.data = data;
	}

	public InquiryHistoryData getData(){
		return data;
	}

	@Override
 	public String toString(){
		return 
			"Response{" + 
			"data = '" + data + '\'' + 
			"}";
		}
}
