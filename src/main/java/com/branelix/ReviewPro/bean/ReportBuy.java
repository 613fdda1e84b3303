/*
 * Holds a status code, an error text and a single string payload.
 */
package com.branelix.ReviewPro.bean;

public class ReportBuy {
	public int Code;
	public String Data ;
	public String Error ;

}
