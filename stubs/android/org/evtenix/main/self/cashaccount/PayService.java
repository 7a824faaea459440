package org.evtenix.main.self.cashaccount;

/**
 * Stand-in for the payment services ReChargeActivity pays through (Alipay, UnionPay and Shengpay:
 * their SDKs and backends), which are not rebuilt here. It always answers unpaid, so a top-up never
 * changes the balance.
 */
class PayService {

	/** @return whether the amount was paid: never */
	static boolean pay(String payway, String amount) {
		return false;
	}
}
