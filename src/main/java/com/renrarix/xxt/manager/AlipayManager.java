/*
 * Builds a signed payment order string: entity settings and caller values are joined as
 * key="value" pairs separated by &, that whole text is signed, and the URL-encoded signature plus
 * a sign type are appended. sign turns the Base64 PKCS#8 key text into a PrivateKey for the given
 * algorithm, signs the UTF-8 bytes with SHA1 and returns the result as Base64 text.
 */
package com.renrarix.xxt.manager;

import com.renrarix.xxt.data.entity.onlinepay.AlipayEntity;
import com.renrarix.xxt.util.normal.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayManager {

	/**
	 * 生成订单
	 */
	public static String getNewOrderInfo(AlipayEntity alipayEntity, String billNO, String subject, String body,
			String totalFee) {
		StringBuilder builder = new StringBuilder();
		builder.append("service=\"" + alipayEntity.getService() + "\"");
		builder.append("&partner=\"" + alipayEntity.getPartner() + "\"");
		builder.append("&_input_charset=\"" + alipayEntity.getInputCharset() + "\"");
		builder.append("&out_trade_no=\"" + billNO + "\"");
		builder.append("&subject=\"" + subject + "\"");
		builder.append("&body=\"" + body + "\"");
		builder.append("&total_fee=\"" + totalFee + "\"");
		builder.append("&payment_type=\"" + alipayEntity.getPaymentType() + "\"");
		builder.append("&seller_id=\"" + alipayEntity.getSellerId() + "\"");
		// Only notify_url is URL-encoded here; the other values, including subject and body, go in
		// exactly as passed.
		builder.append("&notify_url=\"" + URLEncoder.encode(alipayEntity.getNotifyUrl()) + "\"");
		String info = builder.toString();
		// The signature covers only the fields up to notify_url; sign and sign_type are added
		// afterwards and are not part of the signed text.
		String sign = sign(info, alipayEntity.getSign(), alipayEntity.getSignType());
		sign = "&sign=\"" + URLEncoder.encode(sign) + "\"";
		StringBuilder buffer = builder.append(sign);
		buffer.append("&sign_type=\"RSA\"");
		return buffer.toString();
	}

	private static String sign(String content, String key, String signType) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(key));
			KeyFactory keyf = KeyFactory.getInstance(signType);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			// With signType "RSA" the algorithm name becomes "SHA1WithRSA".
			Signature signature = Signature.getInstance("SHA1With" + signType);
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
