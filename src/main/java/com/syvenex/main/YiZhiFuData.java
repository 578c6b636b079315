package com.syvenex.main;

//易支付客户端订单数据对象
public class YiZhiFuData {
	/**
	 * 交易信息
	 */
	public String MERCHANTID;//注册智付宝认证的商户号
	public String SUBMERCHANTID;//子账户号
	public String MERCHANTPWD;//商户密码
	public String ACCOUNTID;//智付宝账号
	public String ORDERSEQ;//商户网站唯一的订单号，原样返回
	public String ORDERREQTRNSEQ;//唯一的请求流水号，由商户网站生成，设二代支付接口需要判断订单是否重复，返回时原样返回
	public String ORDERTIME;//商户网站订单提交时间，日期格式：yyyyMMddHHmmss，如2011 年 11 月 2日 早上 9 点 30 分 20 秒，应传为 20111102093020
	public String ORDERAMOUNT;//订单支付金额，以分为单位，如 100 表示 1 元
	public String CUSTOMERID;//商户网站用户在商户网站的唯一身份标识，选择卡付款时用
	public String PRODUCTID;//商品编号
	public String PRODUCTAMOUNT;//商品种类金额，以分为单位
	public String ATTACHAMOUNT;//附加种类金额，以分为单位
	public String CURTYPE;//币种
	public String PRODUCTDESC;//商品名称
	public String BACKMERCHANTURL;//页面跳转同步通知地址
	public String ATTACH;//原样通知给商户网站，商家自用
	public String DIVDETAILS;//如果订单需要分账需要
	
	/**
	 * 风控参数
	 */
	public String USERIP;
	public String ORDERVALIDITYTIME;//可为空，订单有效期时间，日期格式：yyyyMMddHHmmss
	
	/**
	 *加密密钥
	 */
	public String KEY;

	
}
