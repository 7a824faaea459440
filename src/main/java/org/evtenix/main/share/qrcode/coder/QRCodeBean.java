/*
 * Holds a scanned QR string split into a one-character key and a JSON payload, using parseUrl.
 */
package org.evtenix.main.share.qrcode.coder;

/**
 * 二维码实体
 */
public class QRCodeBean {

	private String key;
	private String json;
	
	public QRCodeBean(){}
	
	public QRCodeBean(String key, String json) {
		super();
		this.key = key;
		this.json = json;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	

	@Override
	public String toString() {
		return "QRCodeBean [key=" + key + ", json=" + json + "]";
	}

	public static QRCodeBean parseUrl(String str){
		QRCodeBean bean = null;
		String url = "http://www.qr-service.example/s/e.php?t=";
		if(str.startsWith(url)){
			String parameter = str.replace(url, "");
			// A remainder after the fixed prefix that is longer than five characters is split into
			// its first character and everything from index 4. For example, "c&k={...}" gives key
			// "c" and json "{...}". Any other input becomes key "url" with the whole string as
			// json.
			if(parameter!=null&&parameter.length()>5){
				String key = parameter.substring(0,1);
				String json = parameter.substring(4,parameter.length());
				System.out.println("key = "+key+",value = "+json);
				bean = new QRCodeBean();
				bean.setKey(key);
				bean.setJson(json);
				return bean;
			}
		}
		bean = new QRCodeBean();
		bean.setKey("url");
		bean.setJson(str);
		return bean;
	}
}
